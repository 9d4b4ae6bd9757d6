/*
 * Builds paired light and dark Material 3 color schemes and app palettes, plus shared typography,
 * shapes and spacing, and installs one pair for a subtree based on an appearance mode. Calling the
 * object with content works out the dark flag, picks the matching scheme and palette, and provides
 * the palette, spacing and shapes through static composition locals. It then wraps the content in
 * MaterialTheme, so children see both M3 values and the app tokens. The accessor properties read
 * those locals, which means they only reflect the chosen mode inside that content. Outside it,
 * they fall back to the light palette and the default spacing and shapes.
 */
package com.talberel.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talberel.domain.enums.AppearanceMode

/**
 * Accessor namespace for Coffee Rings-specific theme tokens that live outside of M3's scheme.
 */
object TalbeRelTheme {

    /**
     * Inside the provider this returns whichever palette the dark flag selected; with no enclosing
     * provider the static local's default gives LightPalette even on a dark system.
     */
    val colors: TalbeRelPalette
        @Composable get() = LocalCoffeeColors.current

    val spacing: TalbeRelSpacing
        /**
         * Both modes provide the same DefaultSpacing instance, so this only differs if some caller
         * provides its own value for LocalCoffeeSpacing.
         */
        @Composable get() = LocalCoffeeSpacing.current

    /**
     * Unlike the other accessors this is not backed by a composition local, so it always returns
     * CoffeeTypography even under a nested MaterialTheme that sets different typography.
     */
    val typography: Typography
        @Composable get() = CoffeeTypography

    /**
     * These app shape tokens are separate from the M3 Shapes handed to MaterialTheme; card has no
     * M3 counterpart and is reached only through this accessor.
     */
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
            // The mode only feeds this default argument, so a caller that passes darkTheme
            // explicitly overrides it; for example mode = LIGHT with darkTheme = true still
            // renders dark.
            AppearanceMode.SYSTEM -> isSystemInDarkTheme()
            AppearanceMode.DARK -> true
            AppearanceMode.LIGHT -> false
        },
        content: @Composable () -> Unit,
    ) {
        // The scheme and the palette are both keyed off the same flag, which keeps M3 components
        // and token-based components on the same light or dark variant; choosing them separately
        // would mix the two.
        val scheme = if (darkTheme) CoffeeDarkColorScheme else CoffeeLightColorScheme
        val paletteValues = if (darkTheme) DarkPalette else LightPalette

        // Static locals make every reader below recompose when a provided value changes, rather
        // than tracking individual reads; that only happens when the dark flag flips, so the cost
        // is rare.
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


// --- Named palette ---
private val CoffeeBrownLight  = Color(0xFF8B4513)
/**
 * Base colors come in light and dark pairs that the schemes and palettes below reuse; ErrorRed is
 * the single unpaired one and is used for the light error role and for destructive in both
 * palettes.
 */
private val CoffeeBrownDark   = Color(0xFFA0522D)
private val AccentGoldLight   = Color(0xFFDAA520)
private val AccentGoldDark    = Color(0xFFF4D03F)
private val BackgroundCream   = Color(0xFFFFF8DC)
private val TextPrimaryLight  = Color(0xFF2C1810)
private val TextSecondaryLight = Color(0xFF8B7355)
private val TextPrimaryDark   = Color(0xFFE8DCC6)
private val TextSecondaryDark = Color(0xFFB8A082)
private val SuccessGreenLight = Color(0xFF228B22)
private val SuccessGreenDark  = Color(0xFF32CD32)
private val WarningAmberLight = Color(0xFFFFA500)
private val WarningAmberDark  = Color(0xFFFFB84D)
private val ErrorRed          = Color(0xFFB3261E)

// --- Material 3 light color scheme ---
val CoffeeLightColorScheme = lightColorScheme(
    primary             = AccentGoldLight,
    onPrimary           = TextPrimaryLight,
    primaryContainer    = Color(0xFFFBE7AF),
    onPrimaryContainer  = TextPrimaryLight,
    inversePrimary      = AccentGoldDark,
    secondary           = CoffeeBrownLight,
    onSecondary         = Color(0xFFFFF2E5),
    secondaryContainer  = Color(0xFFF0D5C0),
    onSecondaryContainer = TextPrimaryLight,
    tertiary            = SuccessGreenLight,
    onTertiary          = Color.White,
    tertiaryContainer   = Color(0xFFC8E9C8),
    onTertiaryContainer = Color(0xFF123413),
    background          = BackgroundCream,
    onBackground        = TextPrimaryLight,
    surface             = Color(0xFFFFFCF5),
    onSurface           = TextPrimaryLight,
    surfaceVariant      = Color(0xFFF0E2CD),
    onSurfaceVariant    = TextSecondaryLight,
    surfaceTint         = AccentGoldLight,
    inverseSurface      = Color(0xFF2F2216),
    inverseOnSurface    = Color(0xFFFFF2E3),
    error               = ErrorRed,
    onError             = Color.White,
    outline             = Color(0xFFD7C3A9),
    outlineVariant      = Color(0xFFBCA487),
)

// --- Material 3 dark color scheme ---
val CoffeeDarkColorScheme = darkColorScheme(
    primary             = AccentGoldDark,
    onPrimary           = TextPrimaryDark,
    primaryContainer    = Color(0xFF6F5212),
    onPrimaryContainer  = Color(0xFFFDEEB6),
    inversePrimary      = AccentGoldLight,
    secondary           = CoffeeBrownDark,
    onSecondary         = Color(0xFFFDE8D7),
    secondaryContainer  = Color(0xFF553019),
    onSecondaryContainer = Color(0xFFF7DCC7),
    tertiary            = SuccessGreenDark,
    onTertiary          = Color(0xFF0D2A0D),
    tertiaryContainer   = Color(0xFF184118),
    onTertiaryContainer = Color(0xFFD0F5D0),
    background          = Color(0xFF1A120A),
    onBackground        = TextPrimaryDark,
    surface             = Color(0xFF21160D),
    onSurface           = TextPrimaryDark,
    surfaceVariant      = Color(0xFF3A291D),
    onSurfaceVariant    = TextSecondaryDark,
    surfaceTint         = AccentGoldDark,
    inverseSurface      = TextPrimaryDark,
    inverseOnSurface    = Color(0xFF23160C),
    error               = Color(0xFFF2B8B5),
    onError             = Color(0xFF601410),
    outline             = Color(0xFF705A45),
    outlineVariant      = Color(0xFF5A4633),
)

// --- App palette tokens ---
val LightPalette = TalbeRelPalette(
    accent                 = AccentGoldLight,
    accentMuted            = AccentGoldLight.copy(alpha = 0.14f),
    coffeePrimary          = CoffeeBrownLight,
    selectionHighlight     = AccentGoldLight.copy(alpha = 0.14f),
    infoHighlight          = CoffeeBrownLight.copy(alpha = 0.08f),
    success                = SuccessGreenLight,
    warning                = WarningAmberLight,
    successAction          = SuccessGreenLight,
    destructive            = ErrorRed,
    buttonText             = Color.White,
    divider                = TextPrimaryLight,
    cardBackground         = Color(0xFFFFFCF5),
    sectionBackground      = Color(0xFFDCCEB8),
    textPrimary            = TextPrimaryLight,
    textSecondary          = TextSecondaryLight,
    textMuted              = TextSecondaryLight.copy(alpha = 0.70f),
    icon                   = TextSecondaryLight,
    iconMuted              = TextSecondaryLight.copy(alpha = 0.45f),
    starFilled             = WarningAmberLight,
    starEmpty              = Color(0xFFF6EDDA),
)

/**
 * Mirrors LightPalette field by field, but the translucent tokens use higher alpha: 0.18 instead
 * of 0.14 for accent and selection, and 0.12 instead of 0.08 for infoHighlight. Destructive stays
 * ErrorRed, while the dark M3 scheme uses a different error color.
 */
val DarkPalette = TalbeRelPalette(
    accent                 = AccentGoldDark,
    accentMuted            = AccentGoldDark.copy(alpha = 0.18f),
    coffeePrimary          = CoffeeBrownDark,
    selectionHighlight     = AccentGoldDark.copy(alpha = 0.18f),
    infoHighlight          = CoffeeBrownDark.copy(alpha = 0.12f),
    success                = SuccessGreenDark,
    warning                = WarningAmberDark,
    successAction          = SuccessGreenDark,
    destructive            = ErrorRed,
    buttonText             = Color(0xFF1A120A),
    divider                = TextPrimaryDark,
    cardBackground         = Color(0xFF21160D),
    sectionBackground      = Color(0xFF4C3928),
    textPrimary            = TextPrimaryDark,
    textSecondary          = TextSecondaryDark,
    textMuted              = TextSecondaryDark.copy(alpha = 0.70f),
    icon                   = TextSecondaryDark,
    iconMuted              = TextSecondaryDark.copy(alpha = 0.45f),
    starFilled             = WarningAmberDark,
    starEmpty              = Color(0xFF2A1B11),
)

// --- Spacing ---
val DefaultSpacing = TalbeRelSpacing()

// --- Typography ---
val CoffeeTypography = Typography(
    headlineLarge  = TextStyle(fontWeight = FontWeight.Bold,      fontSize = 28.sp, lineHeight = 34.sp),
    headlineMedium = TextStyle(fontWeight = FontWeight.SemiBold,  fontSize = 24.sp, lineHeight = 30.sp),
    headlineSmall  = TextStyle(fontWeight = FontWeight.SemiBold,  fontSize = 22.sp, lineHeight = 28.sp),
    titleLarge     = TextStyle(fontWeight = FontWeight.SemiBold,  fontSize = 20.sp, lineHeight = 26.sp),
    titleMedium    = TextStyle(fontWeight = FontWeight.Medium,    fontSize = 18.sp, lineHeight = 24.sp),
    bodyLarge      = TextStyle(fontWeight = FontWeight.Normal,    fontSize = 16.sp, lineHeight = 22.sp),
    bodyMedium     = TextStyle(fontWeight = FontWeight.Normal,    fontSize = 14.sp, lineHeight = 20.sp),
    bodySmall      = TextStyle(fontWeight = FontWeight.Normal,    fontSize = 13.sp, lineHeight = 18.sp),
    labelLarge     = TextStyle(fontWeight = FontWeight.SemiBold,  fontSize = 14.sp, lineHeight = 18.sp),
    labelMedium    = TextStyle(fontWeight = FontWeight.Medium,    fontSize = 12.sp, lineHeight = 16.sp),
    labelSmall     = TextStyle(fontWeight = FontWeight.Medium,    fontSize = 11.sp, lineHeight = 14.sp),
)

// --- Shapes ---
val CoffeeShapes = Shapes(
    small  = RoundedCornerShape(6.dp),
    medium = RoundedCornerShape(12.dp),
    large  = RoundedCornerShape(18.dp),
)

/**
 * The radii repeat those in CoffeeShapes (6, 12 and 18 dp), with card also at 12 dp; editing one
 * set without the other makes M3 components and token-based shapes disagree.
 */
val DefaultShapes = TalbeRelShapes()

// --- Static composition locals ---
val LocalCoffeeColors  = staticCompositionLocalOf { LightPalette }
/**
 * These defaults let the accessors resolve without an enclosing provider, for instance in an
 * isolated preview, but they then return the light palette and the default spacing regardless of
 * the system setting.
 */
val LocalCoffeeSpacing = staticCompositionLocalOf { DefaultSpacing }
val LocalCoffeeShapes  = staticCompositionLocalOf { DefaultShapes }
