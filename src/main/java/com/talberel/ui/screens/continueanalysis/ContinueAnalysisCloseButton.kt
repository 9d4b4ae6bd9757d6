/*
 * Renders the top-bar close icon. A click clears the caller-owned selection and expansion state,
 * or calls the navigate-up action, depending on whether a group is passed in.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.data.repository.ContinueRecentGroup

@Composable
internal fun ContinueAnalysisCloseButton(
    selectedGroup: ContinueRecentGroup?,
    actions: ContinueAnalysisActions,
    selectedGroupId: MutableState<String?>,
    expandedShotIds: MutableState<Set<String>>,
) {
    IconButton({
        // Inside a group: go back to the group list; otherwise leave the screen.
        if (selectedGroup != null) {
            selectedGroupId.value = null
            // Expansion is reset along with the selection, so shot ids expanded in one group do
            // not stay expanded when another group is opened.
            expandedShotIds.value = emptySet()
        } else {
            actions.onNavigateUp()
        }
    }) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.dialog_close),
        )
    }
}
