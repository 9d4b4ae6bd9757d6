/*
 * Holds a back action and, when the instance is invoked during composition, draws an icon button
 * whose every tap runs that action.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Top bar navigation icon that calls [onBack] when tapped. */
internal class BackButtonContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // The auto-mirrored arrow flips direction under a right-to-left layout, so it points
            // the way back in either reading direction.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
