/*
 * Starts a fresh working draft and moves the user to the brewing setup screen. A session is
 * created through the use cases and layered with app-settings defaults. That one draft object then
 * seeds the reset of the shot-flow, enrichment and taste state holders, is persisted as a snapshot
 * alongside those holders, and precedes navigation. All state lives in MutableState holders owned
 * by the caller and handed to both helpers.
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

suspend fun startNewDraftAndNavigate(
    useCases: SessionFlowUseCases,
    controller: NavHostController,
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
    // If startSession throws, the exception leaves this function before any state is reset or any
    // navigation happens.
    val newDraft = useCases.startSession()
    // The settings-adjusted draft, not the raw one from startSession, is what both helpers
    // receive, so they agree on the same defaults.
    val draftForNavigation = workingDraftWithSettingsDefaults(appSettings, newDraft)

    // Runs before persistDraftSnapshot so the holders passed to it carry values for the new draft
    // rather than whatever the previous draft left in them.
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
        draft = draftForNavigation,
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
        draft = draftForNavigation,
    )

    // Navigation is the last step, so the setup screen is reached only after the reset and the
    // snapshot call have returned.
    controller.navigate(TalbeRelDestination.CoffeeBrewingSetup.route)
}
