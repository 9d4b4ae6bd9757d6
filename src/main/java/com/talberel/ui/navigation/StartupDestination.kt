/*
 * Shows the app's start screen and connects each of its buttons to a navigation route. On entry, a
 * one-time effect refreshes the continue overview and receives hasDraftToContinueState, the flag
 * that decides whether the continue-shot button is shown. Starting a shot passes every shared
 * shot-flow state to startNewDraftAndNavigate inside a coroutine. The cookbook, tutor and settings
 * buttons first save a snapshot of the current draft and then push their route. The continue
 * button pushes its route directly. All MutableState parameters come from the caller, and this
 * composable creates no state of its own, so every change it makes is seen wherever the caller
 * shares those same holders.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.talberel.data.repository.ContinueOverview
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
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import com.talberel.ui.screens.startup.StartupScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Start destination: an extension on AnimatedContentScope that wires the shared state holders into
 * StartupScreen and routes each button to its destination.
 */
@Composable
internal fun AnimatedContentScope.StartupDestination(
    continueStateHolder: ContinueAnalysisStateHolder,
    useCases: SessionFlowUseCases,
    continuePrefs: SharedPreferences,
    currentDraftState: MutableState<WorkingDraft?>,
    context: Context,
    latestOverviewState: MutableState<ContinueOverview?>,
    hasShownContinueTipState: MutableState<Boolean>,
    hasDraftToContinueState: MutableState<Boolean>,
    enableDecorativeBackgroundState: MutableState<Boolean>,
    scope: CoroutineScope,
    navController: NavHostController,
    appSettingsState: MutableState<AppSettings>,
    defaultCountries: List<String>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    shotParamsDraftState: MutableState<ShotParamsDraft?>,
    tasteChoicesState: MutableState<Map<TasteDimension, TasteDelta>>,
    starRatingState: MutableState<Int>,
    tasteSelectedTagsState: MutableState<List<String>>,
    tasteNotesState: MutableState<String>,
    tasteAiEnabledState: MutableState<Boolean>,
    aiRecommendationState: MutableState<DialInRecommendation?>,
    latestShotParametersState: MutableState<ShotParameters?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    tasteSnackbarMessageState: MutableState<String?>,
    repository: TalbeRelRepository
) {
    // Keyed on Unit, so this runs once each time the screen enters composition, is not rerun on
    // recomposition, and is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) {
        // The refresh receives the continue-analysis holder, the use cases and the continue
        // preferences, along with four states it can update: the current draft, the latest
        // overview, whether the continue tip has been shown, and whether there is a draft to
        // continue. The StartupScreen call below reads only hasDraftToContinueState and the
        // background flag. So any write the refresh makes to the draft-to-continue flag changes
        // the continue button's visibility without further wiring. Writes to the overview or the
        // tip flag affect only other readers of those states.
        refreshContinueOverviewOnEntry(
            holder = continueStateHolder,
            useCases = useCases,
            preferences = continuePrefs,
            currentDraft = currentDraftState,
            context = context,
            latestOverview = latestOverviewState,
            hasShownContinueTip = hasShownContinueTipState,
            hasDraftToContinue = hasDraftToContinueState
        )
    }
    // Launched in the caller's scope rather than this composable's, so the work is not cancelled
    // when this screen leaves composition mid-navigation.
    val onStartFromDraft: () -> Unit = {
        scope.launch {
            // This receives the controller together with every shot-flow state, from the brewing
            // setup through the taste fields and AI recommendation to the snackbar message. It
            // also receives the same scope, so it can act on the whole draft for a new session
            // from one place. Unlike the cookbook, tutor and settings handlers, this handler calls
            // no persistDraftSnapshot beforehand. Any saving of the previous draft is left to this
            // call. It runs as a suspending call inside the launched coroutine, so any work it
            // does before navigating finishes first, in order, within that coroutine.
            startNewDraftAndNavigate(
                useCases = useCases,
                controller = navController,
                appSettings = appSettingsState,
                currentDraft = currentDraftState,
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
                scope = scope,
                repository = repository
            )
        }
    }
    // Navigates straight away, without the persistDraftSnapshot call the cookbook, tutor and
    // settings handlers make first.
    val onOpenContinueAnalysis: () -> Unit = {
        navController.navigate(TalbeRelDestination.ContinueAnalysis.route)
    }
    // The snapshot is taken before navigating, while the draft states still hold this screen's
    // values; it is not awaited, so navigation proceeds without waiting for the save.
    val onOpenCookbook: () -> Unit = {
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
            context = context
        )
        navController.navigate(TalbeRelDestination.Cookbook.route)
    }
    // Same save-then-navigate order as the cookbook handler.
    val onOpenEspressoTutor: () -> Unit = {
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
            context = context
        )
        navController.navigate(TalbeRelDestination.EspressoTutor.route)
    }
    // Same save-then-navigate order as the cookbook handler.
    val onOpenSettings: () -> Unit = {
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
            context = context
        )
        navController.navigate(TalbeRelDestination.Settings.route)
    }
    // Reading the states' values here makes the screen recompose when the effect above updates
    // them.
    StartupScreen(
        showContinueShot = hasDraftToContinueState.value,
        backgroundVisible = enableDecorativeBackgroundState.value,
        onStartShotAnalysis = onStartFromDraft,
        onContinueShot = onOpenContinueAnalysis,
        onOpenCookbook = onOpenCookbook,
        onOpenEspressoTutor = onOpenEspressoTutor,
        onOpenSettings = onOpenSettings
    )
}
