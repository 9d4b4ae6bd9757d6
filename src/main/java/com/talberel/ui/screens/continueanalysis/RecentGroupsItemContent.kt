/*
 * Lazy-list item content that forwards the recent groups, selection state, loading flag and
 * callbacks unchanged to RecentGroupsCard. invoke takes no index, so the full groups list feeds
 * one card each time.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talberel.data.repository.ContinueRecentGroup

class RecentGroupsItemContent(
    private val recentGroups: List<ContinueRecentGroup>,
    private val groupsSelectionMode: Boolean,
    private val selectedGroupIds: Set<String>,
    private val onToggleGroupsSelectionMode: () -> Unit,
    private val onToggleGroup: (String) -> Unit,
    private val onHideSelectedGroups: () -> Unit,
    private val isLoading: Boolean
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Group toggles pass a String id. Hiding the selected groups takes no argument, so it
        // relies on selection state held outside this class.
        RecentGroupsCard(
            groups = recentGroups,
            isSelectionMode = groupsSelectionMode,
            selectedGroupIds = selectedGroupIds,
            onToggleSelectionMode = onToggleGroupsSelectionMode,
            onToggleGroupSelection = onToggleGroup,
            onHideSelectedGroups = onHideSelectedGroups,
            isLoading = isLoading
        )
    }
}
