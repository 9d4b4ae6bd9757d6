/*
 * Groups the screen's callbacks into one data class that is passed as a single value. Shot actions
 * take the group together with the shot, and bulk delete and hide take lists. Only onDebug has a
 * default, an empty lambda, so callers can omit it.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueInProgress
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.data.repository.ContinueShot

data class ContinueAnalysisActions(
    val onNavigateUp: () -> Unit,
    val onResumeFromInProgress: (ContinueInProgress) -> Unit,
    val onResumeFromShot: (ContinueRecentGroup, ContinueShot) -> Unit,
    val onDeleteInProgress: (List<ContinueInProgress>) -> Unit,
    val onHideGroups: (List<ContinueRecentGroup>) -> Unit,
    val onHideGroup: (ContinueRecentGroup) -> Unit,
    val onDeleteGroup: (ContinueRecentGroup) -> Unit,
    val onHideShot: (ContinueRecentGroup, ContinueShot) -> Unit,
    val onDeleteShot: (ContinueRecentGroup, ContinueShot) -> Unit,
    val onDismissTip: () -> Unit,
    val onDebug: () -> Unit = {}
)
