package com.talberel.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.talberel.domain.enums.AppearanceMode

/**
 * Accessor namespace for Coffee Rings-specific theme tokens that live outside of M3's scheme.
 */
object TalbeRelTheme {

    val colors: TalbeRelPalette
        @Composable get() = LocalCoffeeColors.current

    val spacing: TalbeRelSpacing
        @Composable get() = LocalCoffeeSpacing.current

    val typography: Typography
        /**
         * Not a composition local: always the same CoffeeTypography given to MaterialTheme.
         */
        @Composable get() = CoffeeTypography

    val shapes: TalbeRelShapes
        @Composable get() = LocalCoffeeShapes.current

    /**
     * App-level theme entry-point. Consume M3 defaults plus the TalbeRel-specific color,
     * spacing, type, and shape extensions.
     *
     * @param mode The user's appearance preference. Defaults to system default.
     */
    @Composable
    operator fun invoke(
        mode: AppearanceMode = AppearanceMode.SYSTEM,
        darkTheme: Boolean = when (mode) {
            // SYSTEM tracks the device setting; DARK and LIGHT ignore it. An explicit darkTheme
            // argument overrides mode entirely.
            AppearanceMode.SYSTEM -> isSystemInDarkTheme()
            AppearanceMode.DARK -> true
            AppearanceMode.LIGHT -> false
        },
        content: @Composable () -> Unit,
    ) {
        val scheme = if (darkTheme) CoffeeDarkColorScheme else CoffeeLightColorScheme
        // Both picks use the same flag, so the M3 scheme and the extension palette always match.
        val paletteValues = if (darkTheme) DarkPalette else LightPalette

        CompositionLocalProvider(
            LocalCoffeeColors provides paletteValues,
            LocalCoffeeSpacing provides DefaultSpacing,
            LocalCoffeeShapes provides DefaultShapes,
        ) {
            // Nested inside the provider so content sees both the M3 theme and the TalbeRel
            // locals.
            MaterialTheme(
                colorScheme = scheme,
                shapes = CoffeeShapes,
                typography = CoffeeTypography,
                content = content,
            )
        }
    }
}
