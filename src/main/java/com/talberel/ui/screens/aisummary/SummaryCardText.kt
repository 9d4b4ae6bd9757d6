/*
 * Holds a summary string whose Content composable draws it as bodyMedium text in the theme's
 * onSurface colour.
 */
package com.talberel.ui.screens.aisummary

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SummaryCardText(private val summary: String) {
    @Composable
    fun Content() {
        Text(
            text = summary,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
