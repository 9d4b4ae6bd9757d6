/*
 * Renders the country picker as a pushed navigation pane and routes its callbacks into state
 * shared with the rest of the navigation layer. Every constructor argument is supplied by the
 * caller, and the class keeps no state of its own, so each invoke reads and writes those shared
 * holders directly. Edits flow through setPreferredCountries, and the Done path calls
 * persistDraftSnapshot before it changes the back stack.
 */
package com.talberel.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.data.CoffeeReferenceData
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.settings.PreferredCountriesScreen
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import kotlinx.coroutines.CoroutineScope

/**
 * Preferred Countries pushed route pane — launched from Settings. Back pops one entry; Done
 * persists the draft snapshot and returns to the startup route. The observer is reset to a no-op
 * on both exits.
 */
internal class PreferredCountriesRouteContent(
    private val appSettings: MutableState<AppSettings>,
    private val scope: CoroutineScope,
    private val settingsStore: AppSettingsStore,
    private val preferredCountriesObserver: MutableState<(List<String>) -> Unit>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val defaultCountries: List<String>,
    private val navController: NavHostController,
    private val currentDraft: MutableState<WorkingDraft?>,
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
) {
    /**
     * Called as a composable content lambda for the route. It rebuilds the screen's callbacks on
     * each recomposition, and they capture only the constructor fields, so any recomposition
     * yields callbacks that act on the same shared objects.
     */
    @Composable
    operator fun invoke(anim: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading appSettings.value during composition subscribes this pane to that state.
        // Whenever a new AppSettings is written, the screen recomposes with the new selected list
        // against the unchanged master list.
        val selected = appSettings.value.preferredCountries
        // Each selection change hands the whole updated list, plus the settings state, store,
        // observer, brewing setup state and default countries, to setPreferredCountries in one
        // call. Both exits replace the observer with an empty lambda before touching navigation. A
        // callback registered from Settings therefore stops receiving lists once the pane is left.
        // Done then pops to the startup route with inclusive false, which keeps Startup itself on
        // the stack. saveState false discards the popped entries' state instead of saving it.
        PreferredCountriesScreen(
            selectedCountries = selected,
            allCountries = CoffeeReferenceData.masterCountryList,
            onSelectionChanged = { updated ->
                setPreferredCountries(
                    scope = scope,
                    appSettings = appSettings,
                    settingsStore = settingsStore,
                    preferredCountriesListener = preferredCountriesObserver,
                    brewingSetupState = brewingSetupState,
                    defaultCountries = defaultCountries,
                    countries = updated,
                )
            },
            onBack = {
                preferredCountriesObserver.value = { }
                navController.popBackStack()
            },
            // Done persists the draft snapshot and clears the back stack down to the startup
            // destination.
            onHome = {
                preferredCountriesObserver.value = { }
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
                navController.popBackStack(
                    route = TalbeRelDestination.Startup.route,
                    inclusive = false,
                    saveState = false,
                )
            },
        )
    }
}
