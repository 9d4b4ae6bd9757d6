/*
 * Renders the AI summary step of a multi-step shot flow and routes the screen's actions back into
 * the flow state that the rest of the navigation graph shares. Each parameter of
 * AiSummaryDestination is a reference to a MutableState owned by the caller, so every write here
 * is seen by the other destinations that hold the same instances. On entry the destination marks
 * step 5 as filled, then builds the recommendation and shot parameters it shows. Tapping steps 1
 * to 4 saves a draft snapshot and pops back to that step's route, saving finishes the session and
 * returns to Startup, cancelling starts a fresh draft, and applying adjustments sends the user
 * back to the parameters step.
 */
package com.talberel.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talberel.R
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
import com.talberel.ui.screens.aisummary.AiSummaryScreen
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own and creates none; it only reads and writes the MutableState references
 * passed in, together with the navigation controller, repository, use cases and coroutine scope it
 * is given.
 */
internal class AiSummaryDestination(
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val aiRecommendation: MutableState<DialInRecommendation?>,
    private val latestShotParameters: MutableState<ShotParameters?>,
    private val shotParamsDraft: MutableState<ShotParamsDraft?>,
    private val tasteNotes: MutableState<String>,
    private val appSettings: MutableState<AppSettings>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val currentDraft: MutableState<WorkingDraft?>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRating: MutableState<Int>,
    private val tasteSelectedTags: MutableState<List<String>>,
    private val tasteAiEnabled: MutableState<Boolean>,
    private val repository: TalbeRelRepository,
    private val context: Context,
    private val defaultCountries: List<String>,
    private val tasteSnackbarMessage: MutableState<String?>,
    private val useCases: SessionFlowUseCases,
) {
    /**
     * As an operator invoke, an instance is called like a composable function by the navigation
     * host. The animatedContentScope and backStackEntry arguments are accepted but not read in
     * this body.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A LaunchedEffect keyed on Unit runs once each time this destination enters composition
        // and is not restarted on recomposition, so the step flag is written once per visit rather
        // than on every frame.
        LaunchedEffect(Unit) {
            // Writing this MutableState triggers a recomposition that the shotFlowState.value read
            // further down picks up, so the screen then sees step5Filled as true.
            markSummaryStepFilled(shotFlowState = shotFlowState)
        }
        // With no stored recommendation, a placeholder with empty adjustments is shown, so there is
        // nothing to select or apply from it.
        val recommendation = aiRecommendation.value
            ?: DialInRecommendation(
                summary = "Manual analysis placeholder",
                adjustments = emptyList(),
            )

        // Without a recorded shot, fall back to the open draft, then to the settings defaults.
        val currentParams = latestShotParameters.value
            ?: shotParamsDraft.value?.toShotParameters(notes = tasteNotes.value)
            ?: defaultShotParamsDraft(appSettings.value, shotParamsDraft.value)
                .toShotParameters(notes = tasteNotes.value)

        // Reading .value during composition subscribes this composable to the state, so any later
        // change to the step flags, including the ones the callbacks below make, redraws the
        // screen.
        val flowState = shotFlowState.value

        // On apply, the selected adjustments are written into the draft, a banner message is set
        // and the recommendation is cleared to null, so a later return here shows the placeholder.
        // The flags then become step3Enabled true, step4Enabled false, step5Enabled false and
        // step5Filled false, so going back to parameters locks taste evaluation and the summary
        // until they are reached again. On save, the flow is reset to a fresh draft built from the
        // settings defaults only inside finalizeSession's onComplete callback, and only after that
        // reset does navigation pop to Startup.
        AiSummaryScreen(
            recommendation = recommendation,
            currentParams = currentParams,
            flowState = flowState,
            onStepTap = { step ->
                when (step) {
                    // Step numbers are matched as plain integers. Since the when has no else
                    // branch, any other number, such as 5 for this screen itself, does nothing.
                    1 -> {
                        // The snapshot is saved before navigation so that the draft, taste inputs,
                        // recommendation and flow flags are stored with the repository before the
                        // user leaves the summary.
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
                        )
                        // With inclusive set to false, the brewing setup entry stays on the back
                        // stack and becomes the top, and everything above it, including this
                        // summary, is removed. If that route is not on the stack,
                        // NavController.popBackStack returns false and the stack is left as it is.
                        navController.popBackStack(route = TalbeRelDestination.CoffeeBrewingSetup.route, inclusive = false)
                    }

                    // Step 2 follows the same save-then-pop order as step 1, with recipe
                    // enrichment as the target.
                    2 -> {
                        // Each branch passes the same set of states, so the saved snapshot does
                        // not depend on which step was tapped; only the pop target differs.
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
                        )
                        // Popping to recipe enrichment also removes any later entries above it,
                        // such as shot parameters and taste evaluation, if they are on the stack.
                        navController.popBackStack(route = TalbeRelDestination.CoffeeRecipeEnrichment.route, inclusive = false)
                    }

                    // Step 3 goes back to the shot parameters screen, the same target that
                    // applying adjustments uses, but here the flow flags are left unchanged.
                    3 -> {
                        // The snapshot includes shotFlowState, so the flags as they stand, with
                        // step5Filled already true from entry, are stored with the draft.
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
                        )
                        // Only the entries above shot parameters are popped, so the parameters
                        // screen is shown again with its earlier entries still on the stack
                        // beneath it.
                        navController.popBackStack(route = TalbeRelDestination.ShotParameters.route, inclusive = false)
                    }

                    // Step 4 returns to taste evaluation, the step directly before this summary.
                    4 -> {
                        // Saving here keeps the current star rating, selected tags, notes and AI
                        // toggle, so the taste screen can show them again after the pop.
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
                        )
                        // Because inclusive is false, taste evaluation stays on the stack and only
                        // this summary entry above it is removed.
                        navController.popBackStack(route = TalbeRelDestination.TasteEvaluation.route, inclusive = false)
                    }
                }
            },
            onSaveFinish = {
                finalizeSession(
                    coroutineScope = scope,
                    useCases = useCases,
                    onComplete = {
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
                            draft = workingDraftWithSettingsDefaults(appSettings = appSettings),
                        )
                        navController.popBackStack(
                            route = TalbeRelDestination.Startup.route,
                            inclusive = false,
                        )
                    },
                )
            },
            onCancelFlow = {
                scope.launch {
                    // Called inside a coroutine launched on scope, so the cancel callback returns
                    // at once, and the same scope is also passed in for any further work this call
                    // starts. It receives the navigation controller, so any navigation after the
                    // reset happens inside this call rather than in the callback.
                    startNewDraftSession(
                        useCases = useCases,
                        navController = navController,
                        appSettings = appSettings,
                        currentDraft = currentDraft,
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
                        scope = scope,
                        repository = repository,
                    )
                }
            },
            onApplySelected = { adjustments ->
                applySelectedAdjustments(
                    shotParamsDraft = shotParamsDraft,
                    appSettings = appSettings,
                    tasteNotes = tasteNotes,
                    latestShotParameters = latestShotParameters,
                    currentDraft = currentDraft,
                    coroutineScope = scope,
                    brewingSetupState = brewingSetupState,
                    recipeEnrichmentState = recipeEnrichmentState,
                    tasteChoices = tasteChoices,
                    starRating = starRating,
                    tasteSelectedTags = tasteSelectedTags,
                    tasteAiEnabled = tasteAiEnabled,
                    aiRecommendation = aiRecommendation,
                    shotFlowState = shotFlowState,
                    repository = repository,
                    context = context,
                    adjustments = adjustments,
                )
                tasteSnackbarMessage.value = context.getString(R.string.ai_summary_banner_applied)
                aiRecommendation.value = null
                shotFlowState.value = shotFlowState.value.copy(
                    step3Enabled = true,
                    step4Enabled = false,
                    step5Enabled = false,
                    step5Filled = false,
                )
                navController.popBackStack(route = TalbeRelDestination.ShotParameters.route, inclusive = false)
            },
        )
    }
}

/** The summary is on screen, so step 5 counts as filled. */
private fun markSummaryStepFilled(shotFlowState: MutableState<ShotFlowStepState>) {
    // copy keeps every other flag as it is and changes only step5Filled, so calling this again
    // while the value is already true leaves the state equal to what it was.
    shotFlowState.value = shotFlowState.value.copy(step5Filled = true)
}
