/*
 * Builds the composable content for the shot-parameters navigation entry, rendering
 * ShotParameterScreen from state hoisted by the caller and shared with the other shot-flow
 * screens. Step taps, home and continue all save a snapshot through persistDraftSnapshot before
 * changing screens. Earlier steps are reached by popping the back stack, and later steps by
 * pushing a new route only when the flow state has enabled them. Start over hands off to
 * startNewDraftSession in a coroutine. Parameter edits write to two holders, the standalone params
 * draft and the working draft's shotParams, so both hold the same value.
 */
package com.talberel.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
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
import com.talberel.ui.screens.shotparams.ShotParameterScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Composable content for the shot parameters step of the shot flow. Every
// navigation away from the screen first persists a snapshot of the draft.
@Composable
fun ShotParametersDestination(
    shotFlowState: MutableState<ShotFlowStepState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    appSettings: MutableState<AppSettings>,
    navController: NavHostController,
    scope: CoroutineScope,
    currentDraft: MutableState<WorkingDraft?>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteNotes: MutableState<String>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    repository: TalbeRelRepository,
    context: Context,
    useCases: SessionFlowUseCases,
    defaultCountries: List<String>,
    latestShotParameters: MutableState<ShotParameters?>,
    tasteSnackbarMessage: MutableState<String?>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    val flowState = shotFlowState.value
    val paramsDraft = shotParamsDraft.value
    ShotParameterScreen(
        stepState = flowState,
        draft = paramsDraft,
        roastLevel = brewingSetupState.value.roastLevel,
        drinkType = brewingSetupState.value.drinkType,
        milkType = brewingSetupState.value.milkType,
        basketSize = appSettings.value.equipmentProfile.basketSizeGrams,
        preInfusionPolicy = appSettings.value.preInfusionPolicy,
        onStepSelected = { targetStep ->
            when (targetStep) {
                // Step 1 goes back to the brewing setup entry already on the back stack. With
                // inclusive = false that entry stays and shows again. With saveState = false the
                // state of the entries popped above it is discarded.
                1 -> {
                    // The snapshot is taken before popping, while all the shared state values
                    // still describe this screen's draft.
                    persistDraftSnapshot(scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft, repository, context)
                    navController.popBackStack(TalbeRelDestination.CoffeeBrewingSetup.route, inclusive = false, saveState = false)
                }
                // Step 2 pops back to the recipe enrichment entry in the same way. Any entries
                // above it, including this one, are removed.
                2 -> {
                    persistDraftSnapshot(scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft, repository, context)
                    navController.popBackStack(TalbeRelDestination.CoffeeRecipeEnrichment.route, inclusive = false, saveState = false)
                }
                // Step 4 moves forward, so it pushes a new TasteEvaluation entry. If step4Enabled
                // is false the tap does nothing at all, and no snapshot is saved either.
                4 -> if (shotFlowState.value.step4Enabled) {
                    // The snapshot is saved before the taste screen is pushed, the same as for the
                    // backward steps.
                    persistDraftSnapshot(scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft, repository, context)
                    navController.navigate(TalbeRelDestination.TasteEvaluation.route)
                }
                // Step 5 works like step 4 but is gated by step5Enabled. Any other step number,
                // including 3 for this screen, matches no branch and is ignored.
                5 -> if (shotFlowState.value.step5Enabled) {
                    persistDraftSnapshot(scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft, repository, context)
                    navController.navigate(TalbeRelDestination.AiSummary.route)
                }
            }
        },
        onHome = {
            persistDraftSnapshot(scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft, repository, context)
            navController.popBackStack(TalbeRelDestination.Startup.route, inclusive = false, saveState = false)
        },
        onStartOver = {
            scope.launch {
                // This call runs in a coroutine launched on scope, so the click handler returns at
                // once. No snapshot is saved first. The current draft state is passed in for
                // startNewDraftSession to handle.
                startNewDraftSession(useCases, navController, appSettings, currentDraft, defaultCountries, brewingSetupState, context, recipeEnrichmentState, shotParamsDraft, tasteChoices, starRating, tasteSelectedTags, tasteNotes, tasteAiEnabled, aiRecommendation, latestShotParameters, shotFlowState, tasteSnackbarMessage, scope, repository)
            }
        },
        onContinue = {
            persistDraftSnapshot(scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft, repository, context)
            shotFlowState.value = shotFlowState.value.copy(step3Enabled = true, step4Enabled = true)
            navController.navigate(TalbeRelDestination.TasteEvaluation.route)
        },
        onParamsChanged = remember {
            { draft: ShotParamsDraft ->
                // Keep shotParamsDraft and currentDraft.shotParams in sync on every change.
                shotParamsDraft.value = draft
                // The remember call has no keys, so this lambda is created once. It reads .value
                // from the captured state holders on every call, so it always sees their current
                // contents.
                val existing = currentDraft.value
                // When no working draft exists yet, a default WorkingDraft is created and only its
                // shotParams are set. Otherwise copy keeps every other field of the existing
                // draft.
                currentDraft.value = (existing ?: WorkingDraft())
                    .copy(shotParams = draft)
            }
        },
    )
}
