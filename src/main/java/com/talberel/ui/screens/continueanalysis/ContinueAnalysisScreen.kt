package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.ui.theme.TalbeRelTheme

/**
 * The list of drafts and recent groups, or one open group's shots. Selection and expansion live
 * here; every change to stored data goes through [actions].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContinueAnalysisScreen(
    stateHolder: ContinueAnalysisStateHolder,
    actions: ContinueAnalysisActions,
) {
    val state by stateHolder.state.collectAsState()
    val spacing = TalbeRelTheme.spacing
    val selectedGroupId = remember { mutableStateOf<String?>(null) }
    val expandedShotIds = remember { mutableStateOf(emptySet<String>()) }
    var inProgressSelectionMode by remember { mutableStateOf(false) }
    var selectedInProgressIds by remember { mutableStateOf(emptySet<String>()) }
    var groupsSelectionMode by remember { mutableStateOf(false) }
    var selectedGroupIds by remember { mutableStateOf(emptySet<String>()) }
    val inProgress = state.overview?.inProgress.orEmpty()
    val groups = state.overview?.recentGroups.orEmpty()
    // A group that disappears on refresh (hidden or deleted) closes its view.
    val selectedGroup = groups.find { it.id.toString() == selectedGroupId.value }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ContinueAnalysisTitle(selectedGroup) },
                navigationIcon = {
                    ContinueAnalysisCloseButton(selectedGroup, actions, selectedGroupId, expandedShotIds)
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            state.error?.let { message ->
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = spacing.default, vertical = spacing.tight),
                )
            }
            if (selectedGroup != null) {
                LazyColumn(
                    contentPadding = PaddingValues(spacing.default),
                    content = ContinueAnalysisItemsLambda(
                        group = selectedGroup,
                        spacing = spacing.default,
                        onHideGroup = { actions.onHideGroup(selectedGroup) },
                        onDeleteGroup = { actions.onDeleteGroup(selectedGroup) },
                        expandedShotIds = expandedShotIds.value,
                        onToggleShot = { id ->
                            val expanded = expandedShotIds.value
                            expandedShotIds.value = if (id in expanded) expanded - id else expanded + id
                        },
                        onResumeShot = { actions.onResumeFromShot(selectedGroup, it) },
                        onHideShot = { actions.onHideShot(selectedGroup, it) },
                        onDeleteShot = { actions.onDeleteShot(selectedGroup, it) },
                    ),
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(spacing.default),
                    verticalArrangement = Arrangement.spacedBy(spacing.default),
                ) {
                    item {
                        Column {
                            Text(
                                text = stringResource(R.string.continue_analysis_header_title),
                                style = MaterialTheme.typography.headlineSmall,
                            )
                            Text(
                                text = stringResource(R.string.continue_analysis_header_description),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    if (state.showTip) {
                        item {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Column(modifier = Modifier.padding(spacing.card)) {
                                    Text(
                                        text = stringResource(R.string.continue_analysis_tip_title),
                                        style = MaterialTheme.typography.titleSmall,
                                    )
                                    Text(text = stringResource(R.string.continue_analysis_tip_body))
                                    TextButton(
                                        onClick = actions.onDismissTip,
                                        modifier = Modifier.align(Alignment.End),
                                    ) {
                                        Text(stringResource(R.string.common_ok))
                                    }
                                }
                            }
                        }
                    }
                    if (state.isLoading) {
                        item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
                    }
                    if (inProgress.isNotEmpty()) {
                        item {
                            with(
                                InProgressItemContent(
                                    inProgress = inProgress,
                                    inProgressSelectionMode = inProgressSelectionMode,
                                    selectedInProgressIds = selectedInProgressIds,
                                    onToggleInProgressSelectionMode = {
                                        inProgressSelectionMode = !inProgressSelectionMode
                                        selectedInProgressIds = emptySet()
                                    },
                                    onToggleInProgressItem = { id ->
                                        selectedInProgressIds =
                                            if (id in selectedInProgressIds) selectedInProgressIds - id else selectedInProgressIds + id
                                    },
                                    onResumeInProgress = actions.onResumeFromInProgress,
                                    onDeleteSelectedInProgress = {
                                        actions.onDeleteInProgress(inProgress.filter { it.id in selectedInProgressIds })
                                        inProgressSelectionMode = false
                                        selectedInProgressIds = emptySet()
                                    },
                                ),
                            ) { invoke() }
                        }
                    }
                    if (groups.isNotEmpty()) {
                        item {
                            with(
                                RecentGroupsItemContent(
                                    recentGroups = groups,
                                    groupsSelectionMode = groupsSelectionMode,
                                    selectedGroupIds = selectedGroupIds,
                                    onToggleGroupsSelectionMode = {
                                        groupsSelectionMode = !groupsSelectionMode
                                        selectedGroupIds = emptySet()
                                    },
                                    // Outside selection mode a tap opens the group.
                                    onToggleGroup = { id ->
                                        if (groupsSelectionMode) {
                                            selectedGroupIds = if (id in selectedGroupIds) selectedGroupIds - id else selectedGroupIds + id
                                        } else {
                                            selectedGroupId.value = id
                                        }
                                    },
                                    onHideSelectedGroups = {
                                        actions.onHideGroups(groups.filter { it.id.toString() in selectedGroupIds })
                                        groupsSelectionMode = false
                                        selectedGroupIds = emptySet()
                                    },
                                    isLoading = state.isLoading,
                                ),
                            ) { invoke() }
                        }
                    }
                }
            }
        }
    }
}
