/*
 * Draws a centred outlined cup icon on a surface-variant background as a placeholder image. The
 * caller's modifier sets the size, and the icon has no content description, so it is treated as
 * decorative.
 */
package com.talberel.ui.screens.cookbook

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalCafe
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Stand-in for a recipe photo: a cup on the surface-variant colour, sized by the caller. */
@Composable
fun PlaceholderCup(modifier: Modifier) {
    // The background is chained after the caller's modifier, so it paints within whatever size the
    // caller gave.
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Outlined.LocalCafe,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
