package com.talberel.ui.screens.continueanalysis

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.data.repository.ContinueInProgress
import com.talberel.ui.theme.TalbeRelTheme

/**
 * One card listing every in-progress draft. A tap resumes the draft, or in selection mode ticks it.
 */
@Composable
internal fun InProgressCard(
    inProgress: List<ContinueInProgress>,
    isSelectionMode: Boolean,
    selectedIds: Set<String>,
    onToggleSelectionMode: () -> Unit,
    onToggleSelection: (String) -> Unit,
    onResume: (ContinueInProgress) -> Unit,
    onDeleteSelected: () -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(spacing.card),
            verticalArrangement = Arrangement.spacedBy(spacing.tight),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.continue_analysis_in_progress_title),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onToggleSelectionMode) {
                    with(InProgressSelectionLabel(isSelectionMode)) { invoke() }
                }
            }
            Text(
                text = stringResource(R.string.continue_analysis_in_progress_tip),
                style = MaterialTheme.typography.bodySmall,
            )
            inProgress.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            if (isSelectionMode) onToggleSelection(item.id) else onResume(item)
                        }
                        .padding(vertical = spacing.extraTight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (isSelectionMode) {
                        Checkbox(
                            checked = item.id in selectedIds,
                            onCheckedChange = { onToggleSelection(item.id) },
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = item.coffee, style = MaterialTheme.typography.bodyLarge)
                        Text(text = item.roaster, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            AnimatedVisibility(visible = isSelectionMode && selectedIds.isNotEmpty()) {
                with(DeleteSelectedAnimatedContent(onDeleteSelected, spacing, selectedIds)) { invoke() }
            }
            Text(
                text = stringResource(R.string.continue_analysis_in_progress_footer),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
