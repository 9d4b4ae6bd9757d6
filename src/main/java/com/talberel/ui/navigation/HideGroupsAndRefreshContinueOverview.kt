/*
 * Hides every given recent group through the use cases, then refreshes the continue overview once,
 * passing the state holder, preferences, context and Compose states on to refreshContinueOverview.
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

internal suspend fun hideGroupsAndRefreshContinueOverview(
    groups: List<ContinueRecentGroup>,
    useCases: SessionFlowUseCases,
    continueStateHolder: ContinueAnalysisStateHolder,
    continuePrefs: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>
) {
    // Each hide runs in its own runCatching, so a failing group is skipped and neither stops later
    // groups nor prevents the refresh; an empty list hides nothing but still refreshes.
    groups.forEach { group ->
        runCatching { useCases.hideCase(group.roaster, group.coffee) }
    }
    refreshContinueOverview(
        continueStateHolder, useCases, continuePrefs, currentDraft, context,
        latestOverview, hasShownContinueTip, hasDraftToContinue
    )
}
