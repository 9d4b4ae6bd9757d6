/*
 * Draws an outlined button that reports a tap through onHideSelected and labels itself by how many
 * ids are in selectedIds. Content extends AnimatedVisibilityScope, so it can only be called inside
 * an AnimatedVisibility content block, and it reads the constructor values on each recomposition
 * without keeping state.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.ui.theme.TalbeRelSpacing

/**
 * Outlined "hide selected" action with a warning icon tinted in the tertiary colour; the label
 * switches between the single and the counted plural form.
 */
internal class RecentGroupsHideButton(
    private val selectedIds: Set<String>,
    private val spacing: TalbeRelSpacing,
    private val onHideSelected: () -> Unit,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The ids never reach the click; the caller owns the selection and decides what hiding
        // does.
        OutlinedButton(onClick = onHideSelected) {
            Icon(
                imageVector = Icons.Filled.WarningAmber,
                contentDescription = null,
                modifier = Modifier.padding(end = spacing.tight),
                tint = MaterialTheme.colorScheme.tertiary,
            )
            Text(
                text =
                    if (selectedIds.size ==
                        1
                    ) {
                        stringResource(R.string.continue_analysis_bulk_hide_single)
                    } else {
                        stringResource(
                            R.string.continue_analysis_bulk_hide_multiple,
                            selectedIds.size,
                        )
                    },
            )
        }
    }
}
