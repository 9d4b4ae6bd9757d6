/*
 * Builds one row in a lazy list of a group's shots. The item index picks a shot from items, and
 * expansion is looked up by shot id in expandedShotIds. The four per-shot callbacks are bound to
 * that shot and passed with the group to ShotRow, followed by a spacer. The whole list is held
 * here, so each index passed to invoke must be inside items' bounds.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.data.repository.ContinueShot

class GroupDetailShotItem(
    private val items: List<ContinueShot>,
    private val group: ContinueRecentGroup,
    private val expandedShotIds: Set<String>,
    private val onToggleShot: (ContinueShot) -> Unit,
    private val onResumeShot: (ContinueShot) -> Unit,
    private val onHideShot: (ContinueShot) -> Unit,
    private val onDeleteShot: (ContinueShot) -> Unit,
    private val spacing: Dp
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val shot = items[index]
        val isExpanded = shot.id in expandedShotIds
        // Keying remember on both the callback and the shot keeps the same zero-argument lambda
        // across recompositions, and a new one is built only when either key changes.
        val onToggle: () -> Unit = remember(onToggleShot, shot) { { onToggleShot(shot) } }
        val onResume: () -> Unit = remember(onResumeShot, shot) { { onResumeShot(shot) } }
        val onHide: () -> Unit = remember(onHideShot, shot) { { onHideShot(shot) } }
        val onDelete: () -> Unit = remember(onDeleteShot, shot) { { onDeleteShot(shot) } }
        ShotRow(
            group = group,
            shot = shot,
            isExpanded = isExpanded,
            onToggle = onToggle,
            onResume = onResume,
            onHide = onHide,
            onDelete = onDelete
        )
        // Half-spacing gap between consecutive shot rows
        Spacer(modifier = Modifier.height(spacing / 2))
    }
}
