/*
 * Starts a dial-in session from the session use cases and moves the whole shot flow onto it. The
 * new draft takes the app settings' defaults. One pass then resets every shared state holder to
 * that draft, a second persists it through the repository, and a final pop returns to the brewing
 * setup screen. The function is suspend and writes its results into the caller's state holders
 * rather than returning them, so it has to be called from a coroutine.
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
 * The reset and the snapshot both receive the same draft value, so the saved copy and the
 * on-screen state start from one object.
 */
internal suspend fun startDialInSessionAndResetFlow(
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
    repository: TalbeRelRepository,
) {
    // Start a new session draft with the settings defaults, reset the flow to it, save it and return to the brewing setup screen.
    val draft = useCases.startSession()
        .let { workingDraftWithSettingsDefaults(appSettings, it) }
    // Runs before persistDraftSnapshot, so any value the snapshot reads from these holders already
    // reflects the new draft rather than the previous session; only this call gets appSettings,
    // defaultCountries, latestShotParameters and tasteSnackbarMessage.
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
        draft = draft,
    )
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
        draft = draft,
    )
    // Because inclusive is false, this pops the entries above the brewing setup route and keeps
    // that route itself; unlike the detail screen, it pushes no new entry. If the route is not on
    // the back stack, nothing is popped and the false result is ignored.
    navController.popBackStack(
        route = TalbeRelDestination.CoffeeBrewingSetup.route,
        inclusive = false,
    )
}
