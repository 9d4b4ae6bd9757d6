/*
 * Deletes one shot by its parsed id and then rebuilds the continue overview through
 * refreshContinueOverview, passing on the same state holders and preferences. The steps run parse,
 * delete, refresh in that order, so the refresh starts only after the delete attempt has finished.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.talberel.data.repository.ContinueOverview
import com.talberel.data.repository.ContinueShot
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.util.UUIDUtils

internal suspend fun deleteShotAndRefresh(
    shot: ContinueShot,
    useCases: SessionFlowUseCases,
    holder: ContinueAnalysisStateHolder,
    preferences: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
) {
    // If the shot's id does not parse, the function returns at once: nothing is deleted and the
    // overview is not refreshed.
    val shotId = UUIDUtils.parseOrNull(shot.id) ?: return
    // A failed delete is ignored; the overview is refreshed either way.
    runCatching {
        useCases.deleteShot(shotId)
    }
    refreshContinueOverview(
        holder,
        useCases,
        preferences,
        currentDraft,
        context,
        latestOverview,
        hasShownContinueTip,
        hasDraftToContinue,
    )
}
