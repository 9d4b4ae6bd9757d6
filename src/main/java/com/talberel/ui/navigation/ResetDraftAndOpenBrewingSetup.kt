/*
 * Closes the current shot session, starts a fresh working draft and returns to the brewing setup
 * screen. The class only holds the Compose state holders and collaborators that it needs. run()
 * works in a fixed order: it finalizes the old session, starts a new one and applies the settings
 * defaults to it, resets every per-session state to that draft, saves a snapshot of the reset
 * state, and then navigates.
 */
package com.talberel.ui.navigation

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState

import kotlinx.coroutines.CoroutineScope

/**
 * Finalizes the current session, starts a new draft and navigates back to brewing setup.
 */
class ResetDraftAndOpenBrewingSetup(
    private val useCases: SessionFlowUseCases,
    private val navController: NavHostController,
    private val appSettingsState: MutableState<AppSettings>,
    private val currentDraftState: MutableState<WorkingDraft?>,
    private val defaultCountries: List<String>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val context: Context,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val shotParamsDraftState: MutableState<ShotParamsDraft?>,
    private val tasteChoicesState: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRatingState: MutableState<Int>,
    private val tasteSelectedTagsState: MutableState<List<String>>,
    private val tasteNotesState: MutableState<String>,
    private val tasteAiEnabledState: MutableState<Boolean>,
    private val aiRecommendationState: MutableState<DialInRecommendation?>,
    private val latestShotParametersState: MutableState<ShotParameters?>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val tasteSnackbarMessageState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val repository: TalbeRelRepository,
) {
    /**
     * Must be called from a coroutine. If either suspending use case throws, the states that
     * follow stay untouched and no navigation happens.
     */
    suspend fun run() {
        // The old session is finalized before the new one is started, so both sessions are never
        // open at the same time.
        useCases.finalizeSession()
        // The draft from startSession is given the current app settings defaults before any state
        // sees it. The reset and the snapshot then share this same defaulted draft.
        val newDraft = workingDraftWithSettingsDefaults(appSettingsState, useCases.startSession())
        // Every per-session holder is passed here so that setup, enrichment, shot parameters,
        // taste choices, rating, tags, notes, AI recommendation, step state and snackbar all start
        // from the new draft. Any holder left out would carry the previous session's value
        // forward.
        resetFlowForNewDraft(
            appSettings = appSettingsState,
            currentDraftState = currentDraftState,
            defaultCountries = defaultCountries,
            brewingSetupState = brewingSetupState,
            context = context,
            recipeEnrichmentState = recipeEnrichmentState,
            shotParamsDraft = shotParamsDraftState,
            tasteChoices = tasteChoicesState,
            starRating = starRatingState,
            tasteSelectedTags = tasteSelectedTagsState,
            tasteNotes = tasteNotesState,
            tasteAiEnabled = tasteAiEnabledState,
            aiRecommendation = aiRecommendationState,
            latestShotParameters = latestShotParametersState,
            shotFlowState = shotFlowState,
            tasteSnackbarMessage = tasteSnackbarMessageState,
            draft = newDraft,
        )
        // The snapshot is taken after the reset, so it records the cleared values rather than the
        // old session's. It receives the coroutine scope, so the saving may be launched there
        // instead of finishing inside run().
        persistDraftSnapshot(
            coroutineScope = scope,
            currentDraftState = currentDraftState,
            brewingSetupState = brewingSetupState,
            recipeEnrichmentState = recipeEnrichmentState,
            tasteChoices = tasteChoicesState,
            starRating = starRatingState,
            tasteNotes = tasteNotesState,
            tasteSelectedTags = tasteSelectedTagsState,
            tasteAiEnabled = tasteAiEnabledState,
            aiRecommendation = aiRecommendationState,
            shotFlowState = shotFlowState,
            shotParamsDraft = shotParamsDraftState,
            repository = repository,
            context = context,
            draft = newDraft,
        )
        // Because inclusive is false, the pop removes only the destinations above brewing setup
        // and keeps that screen on the stack. The user lands on the existing screen instead of a
        // new copy.
        navController.popBackStack(TalbeRelDestination.CoffeeBrewingSetup.route, inclusive = false)
    }
}
