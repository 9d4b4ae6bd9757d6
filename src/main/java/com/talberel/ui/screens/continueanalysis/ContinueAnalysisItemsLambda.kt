/*
 * Packs one group's data and callbacks into a function object. Given a LazyListScope, the object
 * adds that group's items through the continueAnalysisItems extension. Holding the values as
 * fields lets the list content be passed wherever a (LazyListScope) -> Unit is expected.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.data.repository.ContinueShot

internal class ContinueAnalysisItemsLambda(
    private val group: ContinueRecentGroup,
    private val spacing: Dp,
    private val onHideGroup: () -> Unit,
    private val onDeleteGroup: () -> Unit,
    private val expandedShotIds: Set<String>,
    private val onToggleShot: (String) -> Unit,
    private val onResumeShot: (ContinueShot) -> Unit,
    private val onHideShot: (ContinueShot) -> Unit,
    private val onDeleteShot: (ContinueShot) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Every field is forwarded unchanged, and the expanded set is the one captured at
        // construction.
        scope.continueAnalysisItems(
            group = group,
            spacing = spacing,
            onHideGroup = onHideGroup,
            onDeleteGroup = onDeleteGroup,
            expandedShotIds = expandedShotIds,
            onToggleShot = onToggleShot,
            onResumeShot = onResumeShot,
            onHideShot = onHideShot,
            onDeleteShot = onDeleteShot,
        )
    }
}
