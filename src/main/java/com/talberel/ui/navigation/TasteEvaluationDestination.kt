/*
 * Registers the taste evaluation screen in the navigation graph and connects its callbacks to
 * shot-flow state that the caller owns and shares with the other destinations. Taste choices, star
 * rating, tags and notes are edited in place on those MutableState holders. Analysis builds shot
 * parameters and a recommendation request, stores the result in the draft, enables step 5 and
 * opens the AI summary. Saving a recipe rebuilds and validates the draft synchronously, then runs
 * the save in the given coroutine scope. Every navigation path calls persistDraftSnapshot with the
 * same set of holders before it pops or navigates.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.talberel.R
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.recommendation.RecommendationGateway
import com.talberel.domain.recommendation.RecommendationRequest
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.BeanComponentInputState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import com.talberel.ui.screens.tasteevaluation.TasteEvaluationScreen
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every piece of state arrives as a caller-owned MutableState, so a write here is seen by every
 * destination that was given the same holder. The only thing kept per destination is the
 * remembered lambdas.
 */
internal fun NavGraphBuilder.talbeRelTasteEvaluationDestination(
    context: Context,
    navController: NavHostController,
    scope: CoroutineScope,
    repository: TalbeRelRepository,
    useCases: SessionFlowUseCases,
    recommendationGateway: RecommendationGateway,
    continueStateHolder: ContinueAnalysisStateHolder,
    continuePrefs: SharedPreferences,
    appSettings: MutableState<AppSettings>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteNotes: MutableState<String>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteAiEnabled: MutableState<Boolean>,
    tasteSnackbarMessage: MutableState<String?>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    currentDraft: MutableState<WorkingDraft?>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    latestShotParameters: MutableState<ShotParameters?>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
    selectedRecipe: MutableState<SavedRecipe?>,
) {
    // The content lambda reads holder values such as tasteChoices.value and starRating.value while
    // composing, so a change to any of them recomposes the screen with the new values.
    composable(TalbeRelDestination.TasteEvaluation.route) {
        // The remembered callbacks capture the holders, not their values, so they read current
        // values when they are invoked even though they are created only once. The callbacks that
        // are not remembered are recreated on each recomposition.
        TasteEvaluationScreen(
            tasteChoices = tasteChoices.value,
            starRating = starRating.value,
            onTasteDeltaChanged = remember {
                { dimension: TasteDimension, delta: TasteDelta ->
                    val updated = tasteChoices.value.toMutableMap()
                    // The write goes into a mutable copy, so the map the screen currently holds is
                    // left untouched. For example, picking a delta for one dimension replaces only
                    // that entry and keeps every other dimension's choice.
                    updated[dimension] = delta
                    // A fresh read-only map is assigned to the holder rather than mutating the old
                    // one, and the assignment is what reaches the state holder.
                    tasteChoices.value = updated.toMap()
                }
            },
            onStarRatingChanged = remember { { rating: Int -> starRating.value = rating } },
            onAnalyze = {
                val useAi = shouldUseAi(appSettings.value) && tasteAiEnabled.value
                val updatedDraft = defaultShotParamsDraft(appSettings.value, shotParamsDraft.value)
                if (shotParamsDraft.value == null) {
                    // The holder is filled only while it is empty, so an existing draft is never
                    // replaced by this call. The analysis below uses updatedDraft either way. The
                    // gateway is called synchronously inside the click handler, and its result is
                    // stored before the snapshot and the navigation that follow. AI is requested
                    // only when the settings allow it and the screen toggle is on.
                    shotParamsDraft.value = updatedDraft
                }
                val shotParams = updatedDraft.toShotParameters(notes = tasteNotes.value)
                val recommendationResult = recommendationGateway.analyze(
                    RecommendationRequest(
                        settings = appSettings.value,
                        shotParameters = shotParams,
                        tasteDeltas = tasteChoices.value,
                        shotRating = starRating.value,
                        notes = tasteNotes.value,
                        coffeeProduct = currentDraft.value?.coffeeProduct,
                        drinkType = brewingSetupState.value.drinkType,
                        milkType = brewingSetupState.value.milkType,
                        roastLevel = brewingSetupState.value.roastLevel,
                        basketSizeGrams = appSettings.value.equipmentProfile.basketSizeGrams,
                        wantsAi = useAi,
                        locale = Locale.getDefault(),
                    ),
                )
                latestShotParameters.value = shotParams
                aiRecommendation.value = recommendationResult.recommendation
                val draftWithAiRun = (currentDraft.value ?: WorkingDraft()).copy(
                    aiRun = recommendationResult.aiRunDraft,
                )
                currentDraft.value = draftWithAiRun
                tasteSnackbarMessage.value = context.getString(
                    recommendationResult.metadata.source.snackbarMessageRes(),
                )
                shotFlowState.value = shotFlowState.value.copy(
                    step4Filled = true,
                    step5Enabled = true,
                )
                persistDraftSnapshot(
                    scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                    tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                    shotParamsDraft, repository, context,
                    draft = draftWithAiRun,
                )
                navController.navigate(TalbeRelDestination.AiSummary.route)
            },
            onSaveRecipe = saveFlow@{
                // The snapshot is taken before validation, so the current inputs are persisted
                // even when the checks below stop the save.
                persistDraftSnapshot(
                    scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                    tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                    shotParamsDraft, repository, context,
                )
                // Clears any earlier message before validation. When both checks pass, no message
                // is set in this callback, and further feedback comes from saveRecipeAndRefresh,
                // which receives the holder.
                tasteSnackbarMessage.value = null
                // Builds the draft from the UI holders on top of the current draft, or on an empty
                // WorkingDraft when there is none. The result is not written back to currentDraft
                // here; it is only validated and then passed to the save.
                val updatedDraft = buildDraftFromUi(
                    brewingSetupState, recipeEnrichmentState, tasteChoices, starRating, tasteNotes,
                    tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState, shotParamsDraft,
                    draft = currentDraft.value ?: WorkingDraft(),
                )
                // Product is checked before shot parameters, so when both are missing only the
                // missing-product message appears.
                if (updatedDraft.coffeeProduct == null) {
                    tasteSnackbarMessage.value = context.getString(
                        R.string.taste_eval_save_recipe_missing_product,
                    )
                    // Returning here skips the recipe conversion and the coroutine, so nothing is
                    // saved and the setup form keeps its contents.
                    return@saveFlow
                }
                // A draft that reaches this check already has a coffee product; only its shot
                // parameters remain to be checked.
                if (updatedDraft.shotParams == null) {
                    tasteSnackbarMessage.value = context.getString(
                        R.string.taste_eval_save_recipe_missing_parameters,
                    )
                    // Leaves the callback with the missing-parameters message showing and the form
                    // unchanged.
                    return@saveFlow
                }
                // The recipe is built on the calling thread from the validated draft before the
                // coroutine starts, so later UI edits cannot change what is saved.
                val recipe = updatedDraft.toSavedRecipe()
                // launch returns at once, so the callback ends before the save finishes, and the
                // form reset below runs later, inside the coroutine.
                scope.launch {
                    // navController and the continue-analysis state are handed over, so any
                    // navigation or overview refresh after saving happens inside this call. Its
                    // Boolean result alone decides whether the setup form is reset.
                    val saved = saveRecipeAndRefresh(
                        useCases, updatedDraft, recipe, navController, continueStateHolder,
                        continuePrefs, currentDraft, context, latestOverview, hasShownContinueTip,
                        hasDraftToContinue, selectedRecipe, tasteSnackbarMessage,
                    )
                    // The saved shot's setup form is cleared, so no later snapshot (the app sent to
                    // the background, the cookbook opened) stores it again as a new draft.
                    if (saved) {
                        brewingSetupState.value = CoffeeBrewingSetupState(
                            beanComponents = listOf(BeanComponentInputState()),
                            availableCountries = brewingSetupState.value.availableCountries,
                        )
                    }
                }
            },
            onBack = {
                persistDraftSnapshot(
                    scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                    tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                    shotParamsDraft, repository, context,
                )
                navController.popBackStack(TalbeRelDestination.ShotParameters.route, false)
            },
            selectedTags = tasteSelectedTags.value.toSet(),
            onTagToggled = remember {
                { tag: String ->
                    val updated = tasteSelectedTags.value.toMutableList()
                    // Toggles membership, and through this path the list never holds a duplicate.
                    // For example, toggling "a" on ["a", "b"] gives ["b"], and toggling "c" then
                    // gives ["b", "c"]. The screen receives the list as a set.
                    if (updated.contains(tag)) {
                        updated.remove(tag)
                    } else {
                        updated.add(tag)
                    }
                    // Assigns the copied list as a new value, so the holder sees a change and not
                    // an in-place edit.
                    tasteSelectedTags.value = updated
                }
            },
            notes = tasteNotes.value,
            onNotesChanged = remember { { notes: String -> tasteNotes.value = notes } },
            snackbarMessage = tasteSnackbarMessage.value,
            onSnackbarShown = remember { { tasteSnackbarMessage.value = null } },
            stepState = shotFlowState.value,
            onStepSelected = { step ->
                when (step) {
                    // Step 3 pops back to the existing shot parameters entry, and inclusive is
                    // false so that screen stays on the stack. If the route is not on the back
                    // stack, popBackStack pops nothing.
                    3 -> {
                        persistDraftSnapshot(
                            scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                            tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                            shotParamsDraft, repository, context,
                        )
                        // Popping instead of navigating reuses the earlier entry rather than
                        // pushing a second copy of that screen.
                        navController.popBackStack(TalbeRelDestination.ShotParameters.route, false)
                    }

                    5 -> {
                        // step5Enabled is set by onAnalyze. Before an analysis has run, tapping
                        // step 5 neither persists nor navigates.
                        if (shotFlowState.value.step5Enabled) {
                            persistDraftSnapshot(
                                scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices,
                                starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation,
                                shotFlowState, shotParamsDraft, repository, context,
                            )
                            // Unlike steps 1 to 3, step 5 pushes a new AiSummary entry, because
                            // the summary comes after this screen.
                            navController.navigate(TalbeRelDestination.AiSummary.route)
                        }
                    }

                    // Step 1 returns to the brewing setup entry after the snapshot. Any step
                    // number not listed here, including 4 (this screen), matches no branch and
                    // does nothing.
                    1 -> {
                        persistDraftSnapshot(
                            scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                            tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                            shotParamsDraft, repository, context,
                        )
                        // Pops every entry above setup, including this screen, while keeping setup
                        // itself.
                        navController.popBackStack(TalbeRelDestination.CoffeeBrewingSetup.route, false)
                    }

                    // Step 2 returns to the recipe enrichment entry, also after persisting the
                    // snapshot.
                    2 -> {
                        persistDraftSnapshot(
                            scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                            tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                            shotParamsDraft, repository, context,
                        )
                        // Passing false keeps the enrichment entry and removes only the screens
                        // pushed above it.
                        navController.popBackStack(
                            TalbeRelDestination.CoffeeRecipeEnrichment.route,
                            false,
                        )
                    }
                }
            },
            onHome = {
                persistDraftSnapshot(
                    scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                    tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                    shotParamsDraft, repository, context,
                )
                navController.popBackStack(TalbeRelDestination.Startup.route, false)
            },
            onStartOver = {
                persistDraftSnapshot(
                    scope, currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                    tasteNotes, tasteSelectedTags, tasteAiEnabled, aiRecommendation, shotFlowState,
                    shotParamsDraft, repository, context,
                )
                // Clear the setup form but keep the already loaded country list.
                brewingSetupState.value = CoffeeBrewingSetupState(
                    beanComponents = listOf(BeanComponentInputState()),
                    availableCountries = brewingSetupState.value.availableCountries,
                )
                recipeEnrichmentState.value = CoffeeRecipeEnrichmentState()
                shotFlowState.value = ShotFlowStepState()
                // The draft, its shot parameters, taste and AI result go too, so nothing of the
                // old brew (its photo among them) comes back in the new one.
                currentDraft.value = null
                shotParamsDraft.value = null
                tasteChoices.value = defaultTasteChoices()
                starRating.value = 0
                tasteNotes.value = ""
                tasteSelectedTags.value = emptyList()
                aiRecommendation.value = null
                navController.popBackStack(TalbeRelDestination.CoffeeBrewingSetup.route, false)
            },
            roasterTags = currentDraft.value?.coffeeProduct?.roasterTasteTags.orEmpty(),
        )
    }
}
