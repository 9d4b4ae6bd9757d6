package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.talberel.R
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.data.repository.ContinueShot

/**
 * An open group: its header, the hide/delete group buttons, then one row per shot keyed by id.
 */
internal fun LazyListScope.continueAnalysisItems(
    group: ContinueRecentGroup,
    spacing: Dp,
    onHideGroup: () -> Unit,
    onDeleteGroup: () -> Unit,
    expandedShotIds: Set<String>,
    onToggleShot: (String) -> Unit,
    onResumeShot: (ContinueShot) -> Unit,
    onHideShot: (ContinueShot) -> Unit,
    onDeleteShot: (ContinueShot) -> Unit,
) {
    item { ContinueGroupHeaderItem(group) }
    item { ContinueGroupActions(spacing, onHideGroup, onDeleteGroup) }
    val shotItem = GroupDetailShotItem(
        group.rows, group, expandedShotIds, { shot -> ShotToggleAction(onToggleShot, shot)() },
        onResumeShot, onHideShot, onDeleteShot, spacing,
    )
    items(
        count = group.rows.size,
        key = IndexedItemKey({ (it as ContinueShot).id }, group.rows),
        contentType = IndexedContentType(DefaultItemContentType, group.rows),
    ) { index -> with(shotItem) { invoke(index) } }
}

@Composable
internal fun GroupHeader(group: ContinueRecentGroup) {
    Column {
        Text(
            text = stringResource(
                R.string.continue_analysis_group_meta,
                group.drinkTypeRaw,
                formatShotTime(group.latestTimestampMillis),
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(R.string.continue_analysis_shots_count, group.rows.size),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
