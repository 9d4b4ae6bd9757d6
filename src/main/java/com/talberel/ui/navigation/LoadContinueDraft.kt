/*
 * Resumes a saved continue-analysis item into the shot flow's UI state and opens the brewing setup
 * screen, or reports an error on the holder. It picks one of two load paths by the item's id: the
 * live working draft goes through the resume use case, which also returns an overview, while any
 * other item is read from its snapshot file. When a draft loads, both paths call
 * applyWorkingDraft, then persistDraftSnapshot, then navigate, in that order. On failure or a
 * missing draft, the holder gets an error message, in most cases after refreshContinueOverview has
 * rebuilt the overview state.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talberel.R
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueInProgress
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.ResumeContinuationUseCase
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState

import kotlinx.coroutines.CoroutineScope

/**
 * Returns nothing: every MutableState argument belongs to the caller and is handed on to the
 * helpers, so results reach the caller only through those states, the holder and the
 * navController.
 */
internal suspend fun loadContinueDraft(
    progress: ContinueInProgress,
    navController: NavHostController,
    holder: ContinueAnalysisStateHolder,
    context: Context,
    useCases: SessionFlowUseCases,
    preferences: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
    defaultCountries: List<String>,
    appSettings: MutableState<AppSettings>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteNotes: MutableState<String>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    latestShotParameters: MutableState<ShotParameters?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    coroutineScope: CoroutineScope,
    repository: TalbeRelRepository,
) {
    // The in-progress working draft is resumed directly; other items are loaded from their snapshot file.
    if (progress.id == WORKING_DRAFT_ID) {
        // ExistingDraft resumes the current working draft rather than a named snapshot, and the
        // result carries both an overview and a possibly null draft. Only this use case call sits
        // inside runCatching, so an exception thrown later inside onSuccess by the helpers or by
        // navigate propagates to the caller instead of reaching onFailure.
        runCatching { useCases.resumeContinuation(ResumeContinuationUseCase.Request.ExistingDraft) }
            .onSuccess { result ->
                applyOverviewToState(
                    preferences = preferences,
                    holder = holder,
                    currentDraftState = currentDraft,
                    context = context,
                    latestOverviewState = latestOverview,
                    hasShownContinueTipState = hasShownContinueTip,
                    hasDraftToContinueState = hasDraftToContinue,
                    overview = result.overview,
                )
                // The overview is applied before this null check, so the overview state reflects
                // the use case's result even when no draft comes back.
                result.draft?.let { draft ->
                    applyWorkingDraft(
                        draft = draft,
                        currentDraftState = currentDraft,
                        brewingSetupState = brewingSetupState,
                        recipeEnrichmentState = recipeEnrichmentState,
                        shotParamsDraft = shotParamsDraft,
                        tasteChoices = tasteChoices,
                        starRating = starRating,
                        tasteSelectedTags = tasteSelectedTags,
                        tasteNotes = tasteNotes,
                        tasteAiEnabled = tasteAiEnabled,
                        aiRecommendation = aiRecommendation,
                        latestShotParameters = latestShotParameters,
                        shotFlowState = shotFlowState,
                        appSettings = appSettings,
                        defaultCountries = defaultCountries,
                        context = context,
                    )
                    // Runs after applyWorkingDraft with the same state holders plus the coroutine
                    // scope and repository; latestShotParameters, appSettings and defaultCountries
                    // go only to applyWorkingDraft, not here.
                    persistDraftSnapshot(
                        coroutineScope = coroutineScope,
                        currentDraftState = currentDraft,
                        draft = draft,
                        context = context,
                        brewingSetupState = brewingSetupState,
                        recipeEnrichmentState = recipeEnrichmentState,
                        tasteChoices = tasteChoices,
                        starRating = starRating,
                        tasteNotes = tasteNotes,
                        tasteSelectedTags = tasteSelectedTags,
                        tasteAiEnabled = tasteAiEnabled,
                        aiRecommendation = aiRecommendation,
                        shotParamsDraft = shotParamsDraft,
                        shotFlowState = shotFlowState,
                        repository = repository,
                    )
                    // Navigation is the last step, so the setup screen opens only after the draft
                    // has been applied and persistDraftSnapshot has returned.
                    navController.navigate(
                        TalbeRelDestination.CoffeeBrewingSetup.route,
                    )
                } ?: run {
                    // A null draft on this path shows the generic loading error, not the
                    // missing-snapshot message. Unlike the other error paths, it does not call
                    // refreshContinueOverview, since the overview from this same result has
                    // already been applied above.
                    holder.setError(
                        message = context.getString(R.string.continue_analysis_error_loading),
                    )
                }
            }
            .onFailure {
                // Any exception from resumeContinuation lands here. With no result overview
                // available, the overview is rebuilt through refreshContinueOverview before the
                // error is shown.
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
                // Set after the refresh, which clears the holder's error.
                holder.setError(
                    message = context.getString(R.string.continue_analysis_error_loading),
                )
            }
        // Stops here so a working-draft item never falls through to the snapshot lookup by
        // progress.snapshotFileName.
        return
    }

    // Every other item loads its draft from the snapshot named in progress. A null result means
    // the lookup ran but found nothing, and it is handled apart from a thrown exception. Unlike
    // the working-draft path, this path applies no overview on success.
    runCatching { useCases.loadContinuationSnapshot(progress.snapshotFileName) }
        .onSuccess { draft ->
            if (draft != null) {
                // Same apply step as the working-draft path, fed the snapshot's draft instead of
                // the resumed one.
                applyWorkingDraft(
                    draft = draft,
                    currentDraftState = currentDraft,
                    brewingSetupState = brewingSetupState,
                    recipeEnrichmentState = recipeEnrichmentState,
                    shotParamsDraft = shotParamsDraft,
                    tasteChoices = tasteChoices,
                    starRating = starRating,
                    tasteSelectedTags = tasteSelectedTags,
                    tasteNotes = tasteNotes,
                    tasteAiEnabled = tasteAiEnabled,
                    aiRecommendation = aiRecommendation,
                    latestShotParameters = latestShotParameters,
                    shotFlowState = shotFlowState,
                    appSettings = appSettings,
                    defaultCountries = defaultCountries,
                    context = context,
                )
                // Persisted right after applying, with the same arguments as on the working-draft
                // path, so a resumed snapshot is saved through the same route before the flow
                // continues.
                persistDraftSnapshot(
                    coroutineScope = coroutineScope,
                    currentDraftState = currentDraft,
                    draft = draft,
                    context = context,
                    brewingSetupState = brewingSetupState,
                    recipeEnrichmentState = recipeEnrichmentState,
                    tasteChoices = tasteChoices,
                    starRating = starRating,
                    tasteNotes = tasteNotes,
                    tasteSelectedTags = tasteSelectedTags,
                    tasteAiEnabled = tasteAiEnabled,
                    aiRecommendation = aiRecommendation,
                    shotParamsDraft = shotParamsDraft,
                    shotFlowState = shotFlowState,
                    repository = repository,
                )
                // Both load paths end on the same CoffeeBrewingSetup route, so a resumed snapshot
                // and a resumed working draft open the flow at the same screen.
                navController.navigate(
                    TalbeRelDestination.CoffeeBrewingSetup.route,
                )
            } else {
                // The lookup succeeded but returned no draft. This is reported separately from an
                // exception so the user sees that the snapshot itself is missing.
                // Rebuilds the continue overview after the failed load, so the list is re-read
                // from the use useCases rather than kept from before.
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
                // Set after the refresh, which clears the holder's error.
                holder.setError(
                    message = context.getString(R.string.continue_analysis_error_missing_snapshot),
                )
            }
        }
        .onFailure {
            // Exceptions from loadContinuationSnapshot get the generic loading message, while the
            // null-draft case above gets the missing-snapshot message; both refresh the overview
            // first.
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
            // Set after the refresh, which clears the holder's error.
            holder.setError(
                message = context.getString(R.string.continue_analysis_error_loading),
            )
        }
}
