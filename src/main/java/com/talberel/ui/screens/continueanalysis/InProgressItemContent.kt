/*
 * Provides lazy-list item content that passes the in-progress list, selection state and callbacks
 * unchanged to InProgressCard under the card's parameter names. invoke takes no index, so the
 * whole list goes into a single card each time.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talberel.data.repository.ContinueInProgress

class InProgressItemContent(
    private val inProgress: List<ContinueInProgress>,
    private val inProgressSelectionMode: Boolean,
    private val selectedInProgressIds: Set<String>,
    private val onToggleInProgressSelectionMode: () -> Unit,
    private val onToggleInProgressItem: (String) -> Unit,
    private val onResumeInProgress: (ContinueInProgress) -> Unit,
    private val onDeleteSelectedInProgress: () -> Unit
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Selection toggles identify entries by String id, while resume receives the whole
        // ContinueInProgress value.
        InProgressCard(
            inProgress = inProgress,
            isSelectionMode = inProgressSelectionMode,
            selectedIds = selectedInProgressIds,
            onToggleSelectionMode = onToggleInProgressSelectionMode,
            onToggleSelection = onToggleInProgressItem,
            onResume = onResumeInProgress,
            onDeleteSelected = onDeleteSelectedInProgress
        )
    }
}
