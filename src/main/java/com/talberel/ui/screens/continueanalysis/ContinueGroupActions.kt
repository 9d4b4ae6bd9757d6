/*
 * Lays out a full-width row of two outlined buttons inside a list item, one for hiding the group
 * and one for deleting it. Each button gets its handler directly as its click callback, so the row
 * holds no state of its own.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.talberel.R

@Composable
internal fun LazyItemScope.ContinueGroupActions(
    spacing: Dp,
    onHideGroup: () -> Unit,
    onDeleteGroup: () -> Unit,
) {
    // Half the given spacing is used above and below the row and between the buttons, so 16.dp
    // gives 8.dp each, and weight(1f) splits the remaining width equally.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = spacing / 2),
        horizontalArrangement = Arrangement.spacedBy(spacing / 2),
        verticalAlignment = Alignment.Top,
    ) {
        OutlinedButton(
            onClick = onHideGroup,
            modifier = Modifier.weight(1f),
        ) {
            Text(stringResource(R.string.continue_analysis_hide_group))
        }
        OutlinedButton(
            onClick = onDeleteGroup,
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
        ) {
            Text(stringResource(R.string.continue_analysis_delete_group))
        }
    }
}
