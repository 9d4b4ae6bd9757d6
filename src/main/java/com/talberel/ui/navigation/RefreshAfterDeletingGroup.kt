/*
 * Deletes one recent group, identified by its roaster and coffee, then refreshes the continue
 * overview with the same state the caller passed in.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.talberel.data.repository.ContinueOverview
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder

internal suspend fun refreshAfterDeletingGroup(
    useCases: SessionFlowUseCases,
    group: ContinueRecentGroup,
    continueStateHolder: ContinueAnalysisStateHolder,
    continuePrefs: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>
) {
    // runCatching discards any exception from the delete, so a failed delete still leads to the
    // refresh below.
    runCatching { useCases.deleteCase(group.roaster, group.coffee) }
    // Runs only after deleteCase has returned or thrown, whether or not it succeeded.
    refreshContinueOverview(
        continueStateHolder, useCases, continuePrefs, currentDraft, context,
        latestOverview, hasShownContinueTip, hasDraftToContinue
    )
}
