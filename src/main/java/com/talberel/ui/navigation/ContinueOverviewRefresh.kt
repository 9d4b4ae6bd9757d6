/*
 * Exposes refreshContinueOverview as an internal suspend function that passes its eight arguments
 * on unchanged, in the same order.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder

/**
 * Adds no logic of its own and returns whatever refreshContinueOverview returns; because it
 * suspends, it must be called from a coroutine or another suspend function.
 */
internal suspend fun continueOverviewRefresh(
    holder: ContinueAnalysisStateHolder,
    useCases: SessionFlowUseCases,
    preferences: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
) = refreshContinueOverview(
    holder,
    useCases,
    preferences,
    currentDraft,
    context,
    latestOverview,
    hasShownContinueTip,
    hasDraftToContinue,
)
