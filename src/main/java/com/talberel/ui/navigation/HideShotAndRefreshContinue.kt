/*
 * Hides one shot from the continue list and then rebuilds the continue overview. The string id is
 * parsed to a UUID first, and an unparsable id ends the call before anything is hidden or
 * refreshed. A failed hide is swallowed by runCatching, so the overview refresh still runs with
 * the draft, overview, tip and has-draft states.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueOverview
import com.talberel.data.repository.ContinueShot
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.util.UUIDUtils

/**
 * Suspends, so callers must run it in a coroutine; the hide and the refresh run one after the
 * other.
 */
internal suspend fun hideShotAndRefreshContinue(
    shot: ContinueShot,
    repository: TalbeRelRepository,
    holder: ContinueAnalysisStateHolder,
    useCases: SessionFlowUseCases,
    preferences: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
) {
    // If shot.id is not a parsable UUID this returns, with no repository call and no refresh.
    val shotId = UUIDUtils.parseOrNull(shot.id) ?: return

    // Best-effort hide; the overview is refreshed even if it fails.
    runCatching { repository.hideShot(shotId) }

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
