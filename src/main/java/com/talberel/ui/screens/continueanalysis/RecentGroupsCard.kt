package com.talberel.ui.screens.continueanalysis

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.ui.theme.TalbeRelTheme

/**
 * One card listing the recent shot groups. A tap is reported with the group's id; the caller
 * decides whether it opens the group or ticks it.
 */
@Composable
internal fun RecentGroupsCard(
    groups: List<ContinueRecentGroup>,
    isSelectionMode: Boolean,
    selectedGroupIds: Set<String>,
    onToggleSelectionMode: () -> Unit,
    onToggleGroupSelection: (String) -> Unit,
    onHideSelectedGroups: () -> Unit,
    isLoading: Boolean,
) {
    val spacing = TalbeRelTheme.spacing
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(spacing.card),
            verticalArrangement = Arrangement.spacedBy(spacing.tight),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.continue_analysis_recent_shots_title),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                }
                TextButton(onClick = onToggleSelectionMode) {
                    with(RecentGroupsSelectionLabel(isSelectionMode)) { invoke() }
                }
            }
            Text(
                text = stringResource(R.string.continue_analysis_recent_shots_tip),
                style = MaterialTheme.typography.bodySmall,
            )
            groups.forEach { group ->
                val id = group.id.toString()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onToggleGroupSelection(id) }
                        .padding(vertical = spacing.extraTight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (isSelectionMode) {
                        Checkbox(
                            checked = id in selectedGroupIds,
                            onCheckedChange = { onToggleGroupSelection(id) },
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "${group.roaster} – ${group.coffee}", style = MaterialTheme.typography.bodyLarge)
                        Text(
                            text = stringResource(R.string.continue_analysis_shots_count, group.rows.size),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            AnimatedVisibility(visible = isSelectionMode && selectedGroupIds.isNotEmpty()) {
                with(RecentGroupsHideButton(selectedGroupIds, spacing, onHideSelectedGroups)) { Content() }
            }
            Text(
                text = stringResource(R.string.continue_analysis_recent_shots_footer),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
