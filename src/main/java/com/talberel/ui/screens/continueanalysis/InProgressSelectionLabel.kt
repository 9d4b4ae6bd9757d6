/*
 * Supplies a RowScope Text that switches between the shared done and select strings according to
 * isSelectionMode. The text is styled with the theme's labelMedium typography, and the mode is
 * fixed when the object is constructed.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talberel.R

class InProgressSelectionLabel(
    private val isSelectionMode: Boolean
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (isSelectionMode) {
                stringResource(R.string.common_done)
            } else {
                stringResource(R.string.common_select)
            },
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
