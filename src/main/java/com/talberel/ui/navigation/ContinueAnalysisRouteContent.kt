package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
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
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisActions
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisScreen
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable destination-content lambda type, so an instance can be handed directly
 * to a navigation graph as a route's content. Every MutableState passed in is owned by the caller;
 * this class only reads and writes them, so changes made by the handlers below remain visible to
 * whoever else holds the same state objects.
 */
class ContinueAnalysisRouteContent(
    private val continueStateHolder: ContinueAnalysisStateHolder,
    private val useCases: SessionFlowUseCases,
    private val continuePrefs: SharedPreferences,
    private val currentDraft: MutableState<WorkingDraft>,
    private val context: Context,
    private val latestOverview: MutableState<ContinueOverview>,
    private val hasShownContinueTip: MutableState<Boolean>,
    private val hasDraftToContinue: MutableState<Boolean>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val defaultCountries: List<String>,
    private val appSettings: MutableState<AppSettings>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val shotParamsDraft: MutableState<ShotParamsDraft>,
    private val tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRating: MutableState<Int>,
    private val tasteSelectedTags: MutableState<List<String>>,
    private val tasteNotes: MutableState<String>,
    private val tasteAiEnabled: MutableState<Boolean>,
    private val aiRecommendation: MutableState<DialInRecommendation>,
    private val latestShotParameters: MutableState<ShotParameters>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val repository: TalbeRelRepository,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    /**
     * Runs on every recomposition of this destination, so everything built in the body is rebuilt
     * each time. The one exception is the effect, which is keyed so that it is not restarted.
     */
    @Composable
    override fun invoke(contentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on Unit, so the block starts once when this destination enters composition. It
        // does not restart on recomposition and is cancelled when the destination leaves
        // composition. It only runs again if the destination is composed anew, for example after
        // navigating away and back.
        LaunchedEffect(
            Unit,
            ContinueAnalysisEffect(
                continueStateHolder = continueStateHolder,
                useCases = useCases,
                continuePrefs = continuePrefs,
                currentDraft = currentDraft,
                context = context,
                latestOverview = latestOverview,
                hasShownContinueTip = hasShownContinueTip,
                hasDraftToContinue = hasDraftToContinue,
            ),
        )
        // Each handler launches its work on the injected scope rather than a composition-bound
        // one. That work's lifetime therefore follows that scope, not this destination, and is not
        // cancelled just because the screen recomposes or leaves. Every event starts a separate
        // coroutine, so two quick taps produce two concurrent launches; nothing here serialises
        // them. Title taps, tip dismissal and the debug log run synchronously on the calling
        // thread instead. The handlers for browsed shots ignore their first argument and pass only
        // the shot onward.
        val continueActions = ContinueAnalysisActions(
            onTitleTapped = { navController.popBackStack() },
            onContinueItemSelected = { item ->
                scope.launch(
                    block = ContinueItemSelected(
                        item = item,
                        navController = navController,
                        continueStateHolder = continueStateHolder,
                        context = context,
                        useCases = useCases,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                        defaultCountries = defaultCountries,
                        appSettings = appSettings,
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
                        shotFlowScope = scope,
                        shotFlowRepository = repository,
                    ),
                )
            },
            onBrowseShotSelected = { _, shot ->
                scope.launch(
                    block = ContinueShotSelected(
                        shot = shot,
                        continueStateHolder = continueStateHolder,
                        context = context,
                        navController = navController,
                        useCases = useCases,
                        currentDraft = currentDraft,
                        defaultCountries = defaultCountries,
                        appSettings = appSettings,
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
                        shotFlowScope = scope,
                        shotFlowRepository = repository,
                    ),
                )
            },
            onStartBrowsingRequested = { items ->
                scope.launch(
                    block = ContinueItemsLoaded(
                        items = items,
                        continueStateHolder = continueStateHolder,
                        context = context,
                        repository = repository,
                        currentDraft = currentDraft,
                        useCases = useCases,
                        continuePrefs = continuePrefs,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    ),
                )
            },
            onMixedBrowseGroupsLoaded = { groups ->
                scope.launch(
                    block = ContinueGroupsLoaded(
                        groups = groups,
                        useCases = useCases,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    ),
                )
            },
            onGroupSelected = { group ->
                scope.launch(
                    block = ContinueGroupSelected(
                        useCases = useCases,
                        group = group,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    ),
                )
            },
            onGroupOpenRequested = { group ->
                scope.launch(
                    block = ContinueGroupOpened(
                        useCases = useCases,
                        group = group,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    ),
                )
            },
            onBrowsedSessionShotSaved = { _, shot ->
                scope.launch(
                    block = ContinueShotSaved(
                        shot = shot,
                        repository = repository,
                        continueStateHolder = continueStateHolder,
                        useCases = useCases,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    ),
                )
            },
            onBrowsedShotOpened = { _, shot ->
                scope.launch(
                    block = ContinueShotOpened(
                        shot = shot,
                        useCases = useCases,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    ),
                )
            },
            onTipDismissed = { continueStateHolder.setTipShown() },
            onDebugClicked = { Log.d("ContinueAnalysis", "Debug action invoked") },
        )
        // The screen renders from the state holder and reports user events through the actions.
        // Any state change a handler makes reaches the UI through the holder or the shared
        // MutableState objects, not through a return value.
        ContinueAnalysisScreen(
            stateHolder = continueStateHolder,
            actions = continueActions,
        )
    }
}
