/*
 * Renders an outlined delete button, tinted with the theme's error color, as the content of an
 * animated-visibility block. It shows a trash icon and a label chosen by how many ids are
 * selected. The class holds the click callback, spacing and selection set, and its invoke
 * extension runs inside the AnimatedVisibilityScope. Pressing the button calls onDeleteSelected
 * with no arguments, so the code that owns the selection decides what gets deleted.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.ui.theme.TalbeRelSpacing

class DeleteSelectedAnimatedContent(
    private val onDeleteSelected: () -> Unit,
    private val spacing: TalbeRelSpacing,
    private val selectedIds: Set<String>
) {

    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Both the icon and the text take the error content color, because Icon and Text default
        // to the button's current content color.
        OutlinedButton(
            onClick = onDeleteSelected,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            )
        ) {
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = null,
                modifier = Modifier.padding(end = spacing.tight)
            )
            Text(
                if (selectedIds.size == 1) {
                    stringResource(R.string.continue_analysis_bulk_delete_single)
                } else {
                    stringResource(R.string.continue_analysis_bulk_delete_multiple, selectedIds.size)
                }
            )
        }
    }
}
