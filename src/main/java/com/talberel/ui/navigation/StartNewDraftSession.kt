/*
 * Closes whatever session is open, opens a new one and seeds its draft with values from the app
 * settings. It then clears every piece of guided-flow UI state and saves a snapshot of the result.
 * Finally it returns the user to the brewing setup screen. The same MutableState holders go to
 * both the reset and the persist step, so any change made by the first is seen by the second. The
 * calls must run in this order.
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
 * Starts a fresh draft session and resets the guided flow state for the new shot.
 */
internal suspend fun startNewDraftSession(
    useCases: SessionFlowUseCases,
    navController: NavHostController,
    appSettings: MutableState<AppSettings>,
    currentDraft: MutableState<WorkingDraft?>,
    defaultCountries: List<String>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    context: Context,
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
    tasteSnackbarMessage: MutableState<String?>,
    scope: CoroutineScope,
    repository: TalbeRelRepository
) {
    // The open session is finalized before a new one starts, so the two sessions never overlap.
    useCases.finalizeSession()
    // Settings defaults are applied once here, and that same draft object is then used by both the
    // reset and the persist call.
    val newDraft = workingDraftWithSettingsDefaults(
        appSettings = appSettings,
        draft = useCases.startSession()
    )
    // This reset writes the new draft and cleared values into the shared state holders. It has to
    // come before persistDraftSnapshot, or the snapshot would store the previous shot's taste,
    // rating and flow step.
    resetFlowForNewDraft(
        appSettings = appSettings,
        currentDraftState = currentDraft,
        defaultCountries = defaultCountries,
        brewingSetupState = brewingSetupState,
        context = context,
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
        tasteSnackbarMessage = tasteSnackbarMessage,
        draft = newDraft
    )
    // This step gets the caller's coroutine scope as well as the new draft.
    persistDraftSnapshot(
        coroutineScope = scope,
        currentDraftState = currentDraft,
        brewingSetupState = brewingSetupState,
        recipeEnrichmentState = recipeEnrichmentState,
        tasteChoices = tasteChoices,
        starRating = starRating,
        tasteNotes = tasteNotes,
        tasteSelectedTags = tasteSelectedTags,
        tasteAiEnabled = tasteAiEnabled,
        aiRecommendation = aiRecommendation,
        shotFlowState = shotFlowState,
        shotParamsDraft = shotParamsDraft,
        repository = repository,
        context = context,
        draft = newDraft
    )
    // Because inclusive is false, screens above CoffeeBrewingSetup are removed and that screen
    // stays on top. With saveState false, the removed screens' state is not kept. If the route is
    // not on the back stack, nothing is popped, and the Boolean result is ignored.
    navController.popBackStack(
        route = TalbeRelDestination.CoffeeBrewingSetup.route,
        inclusive = false,
        saveState = false
    )
}
