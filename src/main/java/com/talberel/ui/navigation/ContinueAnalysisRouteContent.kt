/*
 * Connects the continue-analysis screen to the session logic and to the app's shared editing
 * state. When the route enters composition, one effect refreshes the continue overview. Each user
 * callback then launches a suspend helper in the caller-supplied scope, passing along the state
 * objects that helper may read or overwrite. The screen receives only the state holder and the
 * actions bundle, so every side effect goes through the lambdas built here. The entry refresh and
 * the launched actions are separate coroutines, so their work can interleave at suspension points.
 */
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
 * A route's content: the destination's composable block calls it with its scope and back stack
 * entry. Every MutableState passed in is owned by the caller;
 * this class only reads and writes them, so changes made by the handlers below remain visible to
 * whoever else holds the same state objects.
 */
class ContinueAnalysisRouteContent(
    private val continueStateHolder: ContinueAnalysisStateHolder,
    private val useCases: SessionFlowUseCases,
    private val continuePrefs: SharedPreferences,
    private val currentDraft: MutableState<WorkingDraft?>,
    private val context: Context,
    private val latestOverview: MutableState<ContinueOverview?>,
    private val hasShownContinueTip: MutableState<Boolean>,
    private val hasDraftToContinue: MutableState<Boolean>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val defaultCountries: List<String>,
    private val appSettings: MutableState<AppSettings>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val shotParamsDraft: MutableState<ShotParamsDraft?>,
    private val tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRating: MutableState<Int>,
    private val tasteSelectedTags: MutableState<List<String>>,
    private val tasteNotes: MutableState<String>,
    private val tasteAiEnabled: MutableState<Boolean>,
    private val aiRecommendation: MutableState<DialInRecommendation?>,
    private val latestShotParameters: MutableState<ShotParameters?>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val repository: TalbeRelRepository,
) {
    /**
     * Compose calls this as the destination body, so it may run on every recomposition. Any work
     * placed here directly would repeat each time, which is why the refresh sits in an effect and
     * the other work sits in callbacks.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The Unit key runs the refresh once each time this route enters composition and never on
        // plain recompositions. If the route leaves composition, the effect's coroutine is
        // cancelled.
        LaunchedEffect(Unit) {
            // The refresh gets the holder, use cases, preferences and the four shared states
            // (draft, overview, tip flag, draft flag). Whatever it writes to those states is seen
            // by every other holder of the same state objects.
            refreshContinueOverviewOnEntry(
                holder = continueStateHolder,
                useCases = useCases,
                preferences = continuePrefs,
                currentDraft = currentDraft,
                context = context,
                latestOverview = latestOverview,
                hasShownContinueTip = hasShownContinueTip,
                hasDraftToContinue = hasDraftToContinue,
            )
        }
        // A new actions bundle is built on each recomposition. Each lambda reads only constructor
        // fields, so every instance behaves the same. None of the lambdas is suspending, so any
        // async work is started with scope.launch. That scope belongs to the caller, so the work
        // runs until the scope itself is cancelled, not until this composable leaves.
        val continueActions = ContinueAnalysisActions(
            onNavigateUp = { navController.popBackStack() },
            onResumeFromInProgress = { item ->
                scope.launch {
                    // Resuming an in-progress item gets both groups of state. It gets the
                    // continue-screen group (preferences, overview, tip and draft flags) and the
                    // full shot-flow group (setup, enrichment, params draft, taste fields, rating,
                    // AI flag and recommendation, shot parameters, flow step). It also gets the
                    // nav controller and the scope, so the helper can reset or fill every screen
                    // of the flow and then navigate.
                    loadContinueDraft(
                        progress = item,
                        navController = navController,
                        holder = continueStateHolder,
                        context = context,
                        useCases = useCases,
                        preferences = continuePrefs,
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
                        coroutineScope = scope,
                        repository = repository,
                    )
                }
            },
            onResumeFromShot = { _, shot ->
                scope.launch {
                    // Resuming from a past shot gets the same shot-flow states, nav controller,
                    // scope and repository as the in-progress path. It does not get the
                    // preferences, overview, tip flag or draft-to-continue flag, so this path
                    // leaves those values as they are.
                    loadContinuationDraft(
                        shot = shot,
                        holder = continueStateHolder,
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
                        scope = scope,
                        repository = repository,
                    )
                }
            },
            onDeleteInProgress = { items ->
                scope.launch {
                    // A batch delete gets the repository for the deletions. It also gets the same
                    // inputs as the entry refresh, under state-suffixed parameter names, so the
                    // overview and the draft flags can be rebuilt after the items are gone.
                    deleteContinueBatch(
                        items = items,
                        continueStateHolder = continueStateHolder,
                        context = context,
                        repository = repository,
                        currentDraftState = currentDraft,
                        useCases = useCases,
                        continuePrefs = continuePrefs,
                        latestOverviewState = latestOverview,
                        hasShownContinueTipState = hasShownContinueTip,
                        hasDraftToContinueState = hasDraftToContinue,
                    )
                }
            },
            onHideGroups = { groups ->
                scope.launch {
                    // Hiding several groups passes the whole collection in a single call. The
                    // helper therefore runs once for the batch, and there is no per-group launch.
                    hideGroupsAndRefreshContinueOverview(
                        groups = groups,
                        useCases = useCases,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    )
                }
            },
            onHideGroup = { group ->
                scope.launch {
                    // Hiding a single group gets the use cases and the refresh inputs but no
                    // repository. Any persistence must therefore go through the use cases.
                    refreshAfterHidingGroup(
                        useCases = useCases,
                        group = group,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    )
                }
            },
            onDeleteGroup = { group ->
                scope.launch {
                    // Deleting a group gets the same inputs as hiding one. Only the helper's own
                    // body decides whether the group is removed or just filtered out.
                    refreshAfterDeletingGroup(
                        useCases = useCases,
                        group = group,
                        continueStateHolder = continueStateHolder,
                        continuePrefs = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    )
                }
            },
            onHideShot = { _, shot ->
                scope.launch {
                    // Hiding a shot is the shot-level action that receives the repository
                    // directly. It also receives the usual refresh inputs.
                    hideShotAndRefreshContinue(
                        shot = shot,
                        repository = repository,
                        holder = continueStateHolder,
                        useCases = useCases,
                        preferences = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    )
                }
            },
            onDeleteShot = { _, shot ->
                scope.launch {
                    // Deleting a shot gets no repository, only the use cases and the refresh
                    // inputs. Keep these helper signatures in step when changing either shot
                    // action.
                    deleteShotAndRefresh(
                        shot = shot,
                        useCases = useCases,
                        holder = continueStateHolder,
                        preferences = continuePrefs,
                        currentDraft = currentDraft,
                        context = context,
                        latestOverview = latestOverview,
                        hasShownContinueTip = hasShownContinueTip,
                        hasDraftToContinue = hasDraftToContinue,
                    )
                }
            },
            onDismissTip = {
                continueStateHolder.setTipShown()
                hasShownContinueTip.value = true
                continuePrefs.edit().putBoolean(CONTINUE_TIP_KEY, true).apply()
            },
            onDebug = { Log.d("ContinueAnalysis", "Debug action invoked") },
        )
        // The screen gets the holder for its state and the actions for its events. Every change it
        // triggers goes through the lambdas above.
        ContinueAnalysisScreen(
            stateHolder = continueStateHolder,
            actions = continueActions,
        )
    }
}
