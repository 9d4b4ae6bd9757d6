/*
 * Renders a recipe's notes string as body text in the theme's secondary text color.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.talberel.ui.theme.TalbeRelTheme

internal class NotesText(private val notes: String) {
    @Composable
    operator fun invoke() {
        // The notes are shown exactly as given, with no trimming or truncation here.
        Text(
            text = notes,
            color = TalbeRelTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
