/*
 * Bundles the working draft, hidden shot summaries, in-progress items and recent groups; the last
 * two default empty.
 */
package com.talberel.data.repository

import com.talberel.domain.model.WorkingDraft

data class ContinueOverview(
    val workingDraft: WorkingDraft?,
    val hiddenShots: List<HiddenShotSummary>,
    val inProgress: List<ContinueInProgress> = emptyList(),
    val recentGroups: List<ContinueRecentGroup> = emptyList(),
)
