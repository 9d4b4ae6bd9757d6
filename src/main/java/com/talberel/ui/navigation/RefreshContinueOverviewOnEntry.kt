/*
 * Entry point that re-runs the continue-overview refresh with the caller's screen state,
 * forwarding every argument unchanged to refreshContinueOverview.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder

suspend fun refreshContinueOverviewOnEntry(
    holder: ContinueAnalysisStateHolder,
    useCases: SessionFlowUseCases,
    preferences: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
) {
    // Only the parameter names change, gaining a State suffix; the same MutableState objects are
    // passed, so any value refreshContinueOverview writes into them is visible to the caller
    // holding them.
    refreshContinueOverview(
        holder = holder,
        useCases = useCases,
        preferences = preferences,
        currentDraftState = currentDraft,
        context = context,
        latestOverviewState = latestOverview,
        hasShownContinueTipState = hasShownContinueTip,
        hasDraftToContinueState = hasDraftToContinue,
    )
}
