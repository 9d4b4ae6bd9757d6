package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.talberel.data.filesystem.AppSettingsStore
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
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import kotlinx.coroutines.CoroutineScope

/**
 * Cuerpo del NavHost: cada destino delega en su feature.
 */
@Suppress("LongParameterList")
internal class TalbeRelNavHostContent(
    private val navController: NavHostController,
    private val continueStateHolder: ContinueAnalysisStateHolder,
    private val useCases: SessionFlowUseCases,
    private val continuePrefs: SharedPreferences,
    private val currentDraftState: MutableState<WorkingDraft>,
    private val context: Context,
    private val latestOverviewState: MutableState<ContinueOverview>,
    private val hasShownContinueTipState: MutableState<Boolean>,
    private val hasDraftToContinueState: MutableState<Boolean>,
    private val enableDecorativeBackgroundState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val appSettingsState: MutableState<AppSettings>,
    private val defaultCountries: List<String>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val shotParamsDraftState: MutableState<ShotParamsDraft>,
    private val tasteChoicesState: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRatingState: MutableState<Int>,
    private val tasteSelectedTagsState: MutableState<List<String>>,
    private val tasteNotesState: MutableState<String>,
    private val tasteAiEnabledState: MutableState<Boolean>,
    private val aiRecommendationState: MutableState<DialInRecommendation?>,
    private val latestShotParametersState: MutableState<ShotParameters?>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val tasteSnackbarMessageState: MutableState<String?>,
    private val repository: TalbeRelRepository,
    private val selectedRecipeState: MutableState<SavedRecipe?>,
    private val settingsStore: AppSettingsStore,
    private val preferredCountriesObserverState: MutableState<((List<String>) -> Unit)?>,
    private val sampleRecipe: SavedRecipe,
    private val exportLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val exportTargetRecipeState: MutableState<SavedRecipe?>,
    private val recommendationGateway: RecommendationGateway,
) : @Composable () -> Unit {
    // Implementing the composable function type lets the host call this object directly as
    // content. Each call rebuilds the NavHost graph from the same hoisted holders, so a screen's
    // state outlives its own destination.
    @Composable
    override operator fun invoke() {
        // The start destination must be one of the routes registered below. Routes carry no
        // arguments, so screens pass data to each other only through the shared MutableState
        // holders.
        NavHost(navController = navController, startDestination = TalbeRelDestination.Startup.route) {
            // Every content call below takes its arguments by position, and each feature expects
            // its own order. Several neighbours share a type, such as the three
            // MutableState<Boolean> holders or the two MutableState<SavedRecipe?> holders.
            // Swapping them still compiles but wires the wrong state, so match each call to its
            // function's signature when editing.
            composable(TalbeRelDestination.Startup.route) {
                StartupContent(
                    continueStateHolder, useCases, continuePrefs, currentDraftState, context,
                    latestOverviewState, hasShownContinueTipState, hasDraftToContinueState,
                    enableDecorativeBackgroundState, scope, navController, appSettingsState,
                    defaultCountries, brewingSetupState, recipeEnrichmentState, shotParamsDraftState,
                    tasteChoicesState, starRatingState, tasteSelectedTagsState, tasteNotesState,
                    tasteAiEnabledState, aiRecommendationState, latestShotParametersState,
                    shotFlowState, tasteSnackbarMessageState, repository,
                )
            }
            // The Startup call is similar but places scope before navController here, while
            // Startup passes scope first and navController after the background flag.
            composable(TalbeRelDestination.ContinueAnalysis.route) {
                ContinueAnalysisContent(
                    continueStateHolder, useCases, continuePrefs, currentDraftState, context,
                    latestOverviewState, hasShownContinueTipState, hasDraftToContinueState,
                    navController, scope, defaultCountries, appSettingsState,
                    brewingSetupState, recipeEnrichmentState, shotParamsDraftState,
                    tasteChoicesState, starRatingState, tasteSelectedTagsState, tasteNotesState,
                    tasteAiEnabledState, aiRecommendationState, latestShotParametersState,
                    shotFlowState, repository,
                )
            }
            // The Cookbook receives selectedRecipeState but not latestShotParametersState. A
            // recipe picked here reaches RecipeDetail only through that shared holder.
            composable(TalbeRelDestination.Cookbook.route) {
                CookbookContent(
                    repository, navController, selectedRecipeState, scope, currentDraftState,
                    brewingSetupState, recipeEnrichmentState, tasteChoicesState, starRatingState,
                    tasteNotesState, tasteSelectedTagsState, tasteAiEnabledState,
                    aiRecommendationState, shotFlowState, shotParamsDraftState, context,
                )
            }
            // The tutor receives only the controller, so it neither reads nor writes any shot-flow
            // state.
            composable(TalbeRelDestination.EspressoTutor.route) {
                EspressoTutorContent(navController)
            }
            // Brewing setup, Settings and PreferredCountries share
            // preferredCountriesObserverState. A callback stored there by one screen can be
            // replaced or invoked by another.
            composable(TalbeRelDestination.CoffeeBrewingSetup.route) {
                CoffeeBrewingSetupContent(
                    brewingSetupState, shotFlowState, navController, scope, appSettingsState,
                    settingsStore, preferredCountriesObserverState, defaultCountries,
                    currentDraftState, recipeEnrichmentState, tasteChoicesState, starRatingState,
                    tasteNotesState, tasteSelectedTagsState, tasteAiEnabledState,
                    aiRecommendationState, shotParamsDraftState, repository, context,
                    latestShotParametersState, tasteSnackbarMessageState, useCases,
                )
            }
            // The enrichment step is the only one here that takes context as its first argument.
            composable(TalbeRelDestination.CoffeeRecipeEnrichment.route) {
                CoffeeRecipeEnrichmentContent(
                    context, recipeEnrichmentState, currentDraftState, shotFlowState, brewingSetupState,
                    navController, scope, tasteChoicesState, starRatingState, tasteNotesState,
                    tasteSelectedTagsState, tasteAiEnabledState, aiRecommendationState,
                    shotParamsDraftState, repository,
                )
            }
            // RecipeDetail gets both sampleRecipe and selectedRecipeState. It is also the only
            // destination given exportLauncher and exportTargetRecipeState, so an export result
            // delivered to the launcher depends on the target held in that state.
            composable(TalbeRelDestination.RecipeDetail.route) {
                RecipeDetailContent(
                    sampleRecipe, selectedRecipeState, appSettingsState, navController,
                    currentDraftState, defaultCountries, brewingSetupState, context,
                    recipeEnrichmentState, shotParamsDraftState, tasteChoicesState,
                    starRatingState, tasteSelectedTagsState, tasteNotesState, tasteAiEnabledState,
                    aiRecommendationState, latestShotParametersState, shotFlowState, scope,
                    repository, exportLauncher, exportTargetRecipeState,
                )
            }
            // Both the shot-parameters step and the AI summary receive useCases,
            // latestShotParametersState and tasteSnackbarMessageState. Results written in one are
            // visible to the other.
            composable(TalbeRelDestination.ShotParameters.route) {
                ShotParametersContent(
                    shotFlowState, shotParamsDraftState, brewingSetupState, appSettingsState,
                    navController, scope, currentDraftState, recipeEnrichmentState, tasteChoicesState,
                    starRatingState, tasteNotesState, tasteSelectedTagsState, tasteAiEnabledState,
                    aiRecommendationState, repository, context, useCases, defaultCountries,
                    latestShotParametersState, tasteSnackbarMessageState,
                )
            }
            // Only this destination is handed recommendationGateway. Apart from Startup and
            // ContinueAnalysis, it is also the only one given the continue holders
            // (continueStateHolder, continuePrefs, overview and tip/draft flags), so finishing a
            // tasting can change what the continue screen shows.
            composable(TalbeRelDestination.TasteEvaluation.route) {
                TasteEvaluationContent(
                    tasteChoicesState, starRatingState, recommendationGateway, context, navController,
                    appSettingsState, tasteAiEnabledState, shotParamsDraftState, tasteNotesState,
                    currentDraftState, brewingSetupState, latestShotParametersState,
                    aiRecommendationState, tasteSnackbarMessageState, shotFlowState, scope,
                    recipeEnrichmentState, tasteSelectedTagsState, repository, useCases,
                    continueStateHolder, continuePrefs, latestOverviewState, hasShownContinueTipState,
                    hasDraftToContinueState, selectedRecipeState,
                )
            }
            composable(TalbeRelDestination.AiSummary.route) {
                AiSummaryContent(
                    shotFlowState, aiRecommendationState, latestShotParametersState,
                    shotParamsDraftState, tasteNotesState, appSettingsState, navController, scope,
                    currentDraftState, brewingSetupState, recipeEnrichmentState, tasteChoicesState,
                    starRatingState, tasteSelectedTagsState, tasteAiEnabledState, repository,
                    context, defaultCountries, tasteSnackbarMessageState, useCases,
                )
            }
            // Settings passes appSettingsState last, unlike the other calls.
            composable(TalbeRelDestination.Settings.route) {
                SettingsContent(
                    navController, scope, currentDraftState, brewingSetupState,
                    recipeEnrichmentState, tasteChoicesState, starRatingState, tasteNotesState,
                    tasteSelectedTagsState, tasteAiEnabledState, aiRecommendationState,
                    shotFlowState, shotParamsDraftState, repository, context,
                    preferredCountriesObserverState, appSettingsState,
                )
            }
            composable(TalbeRelDestination.PreferredCountries.route) {
                PreferredCountriesContent(
                    appSettingsState, scope, settingsStore, preferredCountriesObserverState,
                    brewingSetupState, defaultCountries, navController, currentDraftState,
                    recipeEnrichmentState, tasteChoicesState, starRatingState, tasteNotesState,
                    tasteSelectedTagsState, tasteAiEnabledState, aiRecommendationState,
                    shotFlowState, shotParamsDraftState, repository, context,
                )
            }
        }
    }
}
