/*
 * Builds the Settings destination and maps its four callbacks onto navigation and shared app
 * state. The constructor carries the full set of shot-flow MutableStates, the repository and the
 * context. These exist only so that two of the exits can call persistDraftSnapshot with the same
 * arguments. The order of calls matters on the Preferred Countries path. The observer is
 * registered first, the draft is persisted second, and the new route is pushed last. When both
 * route classes are built with the same observer state, the pushed pane finds the Settings
 * callback already in place.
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
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.settings.SettingsRoute
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import kotlinx.coroutines.CoroutineScope

/**
 * Settings destination pane — Back pops one entry, Done persists the draft snapshot and returns to
 * the startup route, and Preferred Countries requests register an observer before navigating.
 */
internal class SettingsRouteContent(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val currentDraft: MutableState<WorkingDraft?>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRating: MutableState<Int>,
    private val tasteNotes: MutableState<String>,
    private val tasteSelectedTags: MutableState<List<String>>,
    private val tasteAiEnabled: MutableState<Boolean>,
    private val aiRecommendation: MutableState<DialInRecommendation?>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val shotParamsDraft: MutableState<ShotParamsDraft?>,
    private val repository: TalbeRelRepository,
    private val context: Context,
    private val preferredCountriesObserver: MutableState<(List<String>) -> Unit>,
    private val appSettings: MutableState<AppSettings>,
) {
    /**
     * Like the other route panes, it takes the animation scope and back stack entry as composable
     * route content. Its work is to hand SettingsRoute callbacks that capture this instance's
     * fields.
     */
    @Composable
    operator fun invoke(anim: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back here pops one entry without touching the observer, unlike the preferred-countries
        // pane. Done and the Preferred Countries request both snapshot the draft before
        // navigating. Done then pops down to Startup, keeping it on the stack, while the request
        // pushes the PreferredCountries route on top of Settings. The settings-change lambda is
        // wrapped in remember, so SettingsRoute gets the same function instance on every
        // recomposition. That is sound because it only writes to the appSettings field, which
        // never changes for this instance.
        SettingsRoute(
            onBack = {
                navController.popBackStack()
            },
            onDone = {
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
                // Done clears the back stack down to the startup destination.
                navController.popBackStack(
                    route = TalbeRelDestination.Startup.route,
                    inclusive = false,
                    saveState = false,
                )
            },
            onPreferredCountriesRequested = { onSelected ->
                preferredCountriesObserver.value = onSelected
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
                navController.navigate(TalbeRelDestination.PreferredCountries.route)
            },
            onAppSettingsChange = remember { { updated: AppSettings -> appSettings.value = updated } },
        )
    }
}
