/*
 * Shows a group's heading in a lazy list item by delegating entirely to GroupHeader.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talberel.data.repository.ContinueRecentGroup

@Composable
internal fun LazyItemScope.ContinueGroupHeaderItem(
    group: ContinueRecentGroup,
) {
    GroupHeader(group = group)
}
