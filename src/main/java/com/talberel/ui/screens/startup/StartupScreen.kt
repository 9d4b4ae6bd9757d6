/*
 * Builds the app's startup screen as layers: an animated background image at the bottom, and above
 * it a header card followed by a vertical stack of tappable option cards. StartupScreen lays out
 * the screen and passes each card tap to a callback supplied by the caller, so navigation happens
 * outside this code. Two caller flags drive what appears: backgroundVisible fades the background
 * image in or out, and showContinueShot adds or removes the second card. StartupHeader and
 * NavigationOptionRow take their spacing, shapes and colors from TalbeRelTheme.
 */
package com.talberel.ui.screens.startup

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowCircleRight
import androidx.compose.material.icons.outlined.AutoMode
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material.icons.outlined.CoffeeMaker
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.talberel.R
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Holds no state of its own: it renders from its two Boolean flags and reports taps only through
 * the five callbacks. The modifier parameter applies only to the outer Box.
 */
@Composable
fun StartupScreen(
    modifier: Modifier = Modifier,
    showContinueShot: Boolean,
    backgroundVisible: Boolean,
    onStartShotAnalysis: () -> Unit,
    onContinueShot: () -> Unit,
    onOpenCookbook: () -> Unit,
    onOpenEspressoTutor: () -> Unit,
    onOpenSettings: () -> Unit
) {
    val spacing = TalbeRelTheme.spacing

    // Box draws its children in order, so StartupBackground is painted first and the content
    // column sits on top of it.
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        StartupBackground(visible = backgroundVisible)

        // The two padding modifiers add together: horizontal section padding on both sides, then
        // extra padding at the top and bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = spacing.section)
                .padding(
                    top = spacing.section + spacing.medium,
                    bottom = spacing.default + spacing.tight
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            StartupHeader()
            Spacer(modifier = Modifier.height(spacing.default))
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                NavigationOptionRow(
                    icon = Icons.Outlined.CoffeeMaker,
                    iconTint = MaterialTheme.colorScheme.primary,
                    title = stringResource(id = R.string.startup_option_shot_analysis_title),
                    subtitle = stringResource(id = R.string.startup_option_shot_analysis_subtitle),
                    onClick = onStartShotAnalysis
                )
                // When the flag is false, both the card and its leading Spacer are skipped. The
                // remaining cards then keep a uniform spacing.snug gap between each pair.
                if (showContinueShot) {
                    Spacer(modifier = Modifier.height(spacing.snug))
                    NavigationOptionRow(
                        icon = Icons.Outlined.ArrowCircleRight,
                        iconTint = MaterialTheme.colorScheme.primary,
                        title = stringResource(id = R.string.startup_option_continue_analysis_title),
                        subtitle = stringResource(id = R.string.startup_option_continue_analysis_subtitle),
                        onClick = onContinueShot
                    )
                }
                // Each Spacer is placed before its card, not after it, so there is no trailing gap
                // below the last card.
                Spacer(modifier = Modifier.height(spacing.snug))
                NavigationOptionRow(
                    icon = Icons.Outlined.Book,
                    iconTint = MaterialTheme.colorScheme.secondary,
                    title = stringResource(id = R.string.startup_option_recipe_cookbook_title),
                    subtitle = stringResource(id = R.string.startup_option_recipe_cookbook_subtitle),
                    onClick = onOpenCookbook
                )
                Spacer(modifier = Modifier.height(spacing.snug))
                NavigationOptionRow(
                    icon = Icons.Outlined.AutoMode,
                    iconTint = MaterialTheme.colorScheme.tertiary,
                    title = stringResource(id = R.string.startup_option_espresso_tutor_title),
                    subtitle = stringResource(id = R.string.startup_option_espresso_tutor_subtitle),
                    onClick = onOpenEspressoTutor
                )
                Spacer(modifier = Modifier.height(spacing.snug))
                NavigationOptionRow(
                    icon = Icons.Outlined.Settings,
                    iconTint = MaterialTheme.colorScheme.onSurfaceVariant,
                    title = stringResource(id = R.string.startup_option_settings_title),
                    subtitle = stringResource(id = R.string.startup_option_settings_subtitle),
                    onClick = onOpenSettings
                )
            }
        }
    }
}

@Composable
private fun StartupBackground(
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    val background = MaterialTheme.colorScheme.background
    // Visible targets 0.6, not 1, so the image is never fully opaque and the solid background
    // colour always shows through at about 40%.
    val targetAlpha = if (visible) 0.6f else 0f
    // The animation moves toward each new target value. On the first composition it starts at the
    // target, so there is no fade when the screen first appears. Later, a change from false to
    // true animates the value from 0 up to 0.6.
    val backgroundAlpha by animateFloatAsState(
        targetValue = targetAlpha,
        label = "backgroundAlpha"
    )
    // The drawable follows the system dark setting, not the `darkTheme` passed to
    // TalbeRelTheme, so the dark preview shows the dark image only when the system is also
    // dark.
    val imageRes = if (isSystemInDarkTheme()) {
        R.drawable.bg_coffee_stains_dark
    } else {
        R.drawable.bg_coffee_stains_light
    }

    // The theme background colour is painted under the image. It is what shows when alpha is 0 and
    // what blends in while the image is fading.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(background)
    ) {
        // The Image is dropped from composition only once the animated value reaches exactly 0f.
        // During a fade-out the image stays drawn, growing fainter, until the animation ends.
        if (backgroundAlpha > 0f) {
            // Crop fills the whole screen while keeping the image's aspect ratio, trimming
            // whatever overflows. The null description keeps this decorative image out of
            // accessibility.
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(backgroundAlpha),
                contentScale = ContentScale.Crop
            )
        }
    }
}

@Composable
private fun StartupHeader(modifier: Modifier = Modifier) {
    val spacing = TalbeRelTheme.spacing
    // Modifier order matters here. Clipping comes before the background, so the translucent colour
    // fills the rounded shape. The padding comes after the background, so the padded area is
    // coloured too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(TalbeRelTheme.shapes.large)
            .background(TalbeRelTheme.colors.cardBackground.copy(alpha = 0.82f))
            .padding(
                horizontal = spacing.section,
                vertical = spacing.default + spacing.tight
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The padding comes after size, so the bottom padding is taken out of the 96dp box. The
        // image is then fitted into 96dp minus spacing.medium of height, which makes it smaller
        // than 96dp.
        Image(
            painter = painterResource(id = R.drawable.portafilter_startup),
            contentDescription = null,
            modifier = Modifier
                .size(96.dp)
                .padding(bottom = spacing.medium)
        )

        Text(
            text = stringResource(id = R.string.startup_header_title),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(spacing.tight))

        Text(
            text = stringResource(id = R.string.startup_header_tagline),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun NavigationOptionRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val spacing = TalbeRelTheme.spacing
    val shape = TalbeRelTheme.shapes.large
    Card(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = false) {
                role = Role.Button
                contentDescription = "$title. $subtitle"
            },
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = TalbeRelTheme.colors.cardBackground.copy(alpha = 0.85f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(
            1.dp,
            TalbeRelTheme.colors.divider
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.section, vertical = spacing.card),
            horizontalAlignment = Alignment.Start
        ) {
            // spacedBy puts spacing.default between the 28dp icon and the title. The subtitle
            // below lines up with the start of the icon, not with the title.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(spacing.default)
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = iconTint
                )
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            Spacer(modifier = Modifier.height(spacing.snug))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Preview(name = "Startup Screen Light")
@Composable
private fun StartupScreenPreviewLight() {
    // Both flags are true, so this preview shows all five cards and the faded background image.
    TalbeRelTheme(darkTheme = false) {
        StartupScreen(
            showContinueShot = true,
            backgroundVisible = true,
            onStartShotAnalysis = {},
            onContinueShot = {},
            onOpenCookbook = {},
            onOpenEspressoTutor = {},
            onOpenSettings = {}
        )
    }
}

@Preview(name = "Startup Screen Dark")
@Composable
private fun StartupScreenPreviewDark() {
    // darkTheme switches only the TalbeRelTheme colours, shapes and typography. The rest of the
    // layout is the same as in the light preview.
    TalbeRelTheme(darkTheme = true) {
        StartupScreen(
            showContinueShot = true,
            backgroundVisible = true,
            onStartShotAnalysis = {},
            onContinueShot = {},
            onOpenCookbook = {},
            onOpenEspressoTutor = {},
            onOpenSettings = {}
        )
    }
}
