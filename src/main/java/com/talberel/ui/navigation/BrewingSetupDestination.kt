/*
 * Connects the first step of the shot flow, the coffee brewing setup screen, to shared Compose
 * state and to navigation. BrewingSetupDestination holds state holders and services passed in from
 * outside. When invoked as a composable, it renders CoffeeBrewingSetupScreen and supplies one
 * callback per user action. Field and bean-component edits replace CoffeeBrewingSetupState with an
 * edited copy written back through its holder. Step navigation checks the enabled flags in
 * ShotFlowStepState, and before most moves it hands every holder to persistDraftSnapshot.
 * Finishing a session runs the finalize use case and then resets all holders from a fresh default
 * draft.
 */
package com.talberel.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.RoastLevel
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
import com.talberel.ui.screens.shotflow.setup.BeanComponentInputState
import com.talberel.ui.screens.shotflow.setup.BeanCompositionModeState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupScreen
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Owns none of the state it touches. Every MutableState field is an instance passed in, so a write
 * through one of them is seen by any other holder of the same instance. As a data class, its
 * equality and copy cover all of these fields.
 */
data class BrewingSetupDestination(
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val appSettings: MutableState<AppSettings>,
    private val settingsStore: AppSettingsStore,
    private val preferredCountriesObserver: MutableState<(List<String>) -> Unit>,
    private val defaultCountries: List<String>,
    private val currentDraft: MutableState<WorkingDraft?>,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRating: MutableState<Int>,
    private val tasteNotes: MutableState<String>,
    private val tasteSelectedTags: MutableState<List<String>>,
    private val tasteAiEnabled: MutableState<Boolean>,
    private val aiRecommendation: MutableState<DialInRecommendation?>,
    private val shotParamsDraft: MutableState<ShotParamsDraft?>,
    private val repository: TalbeRelRepository,
    private val context: Context,
    private val latestShotParameters: MutableState<ShotParameters?>,
    private val tasteSnackbarMessage: MutableState<String?>,
    private val useCases: SessionFlowUseCases,
) {
    /**
     * Lets the destination be called like a composable function with the animated scope and
     * back-stack entry. The body builds the screen's callbacks from the fields and renders the
     * screen.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A local delegated property reads and writes brewingSetupState.value directly. Lambdas
        // created inside remember capture the delegate rather than a value, so each callback reads
        // the current state when it runs, not the state at first composition.
        var brewingSetupState by this.brewingSetupState
        // Delegated the same way, so onStep1Complete's write to shotFlowState updates the shared
        // holder.
        var shotFlowState by this.shotFlowState

        // Each edit below returns a new copy of the state. The roaster and coffee names are cut to
        // 30 characters, so a 35-character entry keeps its first 30. Changing to a drink type that
        // does not require milk clears milkType.
        CoffeeBrewingSetupScreen(
            state = brewingSetupState,
            shotFlowState = shotFlowState,
            onRoasterNameChange = remember {
                { value: String ->
                    brewingSetupState = brewingSetupState.copy(
                        roasterName = value.take(30),
                        roasterError = null,
                    )
                }
            },
            onCoffeeNameChange = remember {
                { value: String ->
                    brewingSetupState = brewingSetupState.copy(
                        coffeeName = value.take(30),
                        coffeeError = null,
                    )
                }
            },
            onDrinkTypeChange = remember {
                { drinkType: DrinkType ->
                    brewingSetupState = brewingSetupState.copy(
                        drinkType = drinkType,
                        milkType = if (drinkType.requiresMilk) brewingSetupState.milkType else null,
                        milkError = null,
                    )
                }
            },
            onMilkTypeChange = remember {
                { milkType: MilkType? ->
                    brewingSetupState = brewingSetupState.copy(
                        milkType = milkType,
                        milkError = null,
                    )
                }
            },
            onRoastLevelChange = remember {
                { roastLevel: RoastLevel ->
                    brewingSetupState = brewingSetupState.copy(
                        roastLevel = roastLevel,
                    )
                }
            },
            onBeanCompositionModeChange = remember {
                { mode: BeanCompositionModeState ->
                    val newComponents = when (mode) {
                        // Single origin keeps only the first component, with its other fields
                        // intact, and forces it to 100 percent. For example, a blend of A at 60
                        // and B at 40 becomes just A at 100, and B is dropped.
                        BeanCompositionModeState.SINGLE_ORIGIN -> {
                            // firstOrNull covers an empty list, which falls back to a new
                            // component at 100 percent.
                            val first = brewingSetupState.beanComponents.firstOrNull()
                            listOf(
                                first?.copy(percentage = 100f)
                                    ?: BeanComponentInputState(percentage = 100f),
                            )
                        }

                        // Blend mode does not rebalance anything. A list holding only A at 100
                        // stays that way until onAddComponent appends more.
                        BeanCompositionModeState.BLEND -> {
                            val existing = brewingSetupState.beanComponents
                            // Only an empty list gets a starting pair, so switching to blend never
                            // leaves the list empty.
                            if (existing.isEmpty()) {
                                // The first new component takes BeanComponentInputState's default
                                // percentage, and the second starts at 0.
                                listOf(
                                    BeanComponentInputState(),
                                    BeanComponentInputState(percentage = 0f),
                                )
                            } else {
                                // Existing components keep their ids, countries and percentages
                                // unchanged.
                                existing
                            }
                        }
                    }
                    // Changing the mode can make the old percentage error meaningless, so the
                    // error is cleared.
                    brewingSetupState = brewingSetupState.copy(
                        beanMode = mode,
                        beanComponents = newComponents,
                        beanCompositionError = null,
                    )
                }
            },
            onComponentCountryChange = remember {
                { id: UUID, value: String ->
                    brewingSetupState = brewingSetupState.copy(
                        beanComponents = brewingSetupState.beanComponents.map { component ->
                            if (component.id == id) component.copy(country = value) else component
                        },
                        beanCompositionError = null,
                        countryErrors = brewingSetupState.countryErrors - id,
                    )
                }
            },
            onComponentPercentageChange = remember {
                { id: UUID, value: Float ->
                    brewingSetupState = brewingSetupState.copy(
                        beanComponents = brewingSetupState.beanComponents.map { component ->
                            if (component.id == id) {
                                // Only the component with the matching id changes, and its value
                                // is clamped to the 0 to 100 range, so 120 becomes 100 and -5
                                // becomes 0. Other components are not adjusted, so two components
                                // can both hold 60 at this point.
                                component.copy(
                                    percentage = value.coerceIn(
                                        0f,
                                        100f,
                                    ),
                                )
                            } else {
                                // An id that matches no component leaves the list as it was, but
                                // beanCompositionError is still cleared.
                                component
                            }
                        },
                        beanCompositionError = null,
                    )
                }
            },
            onComponentProcessingChange = remember {
                { id: UUID, value: String ->
                    brewingSetupState = brewingSetupState.copy(
                        beanComponents = brewingSetupState.beanComponents.map { component ->
                            if (component.id == id) component.copy(processingMethod = value) else component
                        },
                    )
                }
            },
            onComponentVarietyChange = remember {
                { id: UUID, value: String ->
                    brewingSetupState = brewingSetupState.copy(
                        beanComponents = brewingSetupState.beanComponents.map { component ->
                            if (component.id == id) component.copy(beanType = value) else component
                        },
                    )
                }
            },
            onAddComponent = remember {
                {
                    // Caps the list at three components. A fourth add is ignored with no error
                    // set.
                    if (brewingSetupState.beanComponents.size < 3) {
                        // The new component is appended last at 0 percent, so adding one does not
                        // change the current total.
                        brewingSetupState = brewingSetupState.copy(
                            beanComponents = brewingSetupState.beanComponents + BeanComponentInputState(
                                percentage = 0f,
                            ),
                        )
                    }
                }
            },
            onRemoveComponent = remember {
                { id: UUID ->
                    val reduced = brewingSetupState.beanComponents.filterNot { it.id == id }
                    // Filtering by id removes the chosen component. An unknown id leaves the
                    // contents unchanged but still writes a new copy.
                    brewingSetupState = brewingSetupState.copy(
                        beanComponents = if (reduced.isEmpty()) {
                            // Removing the only component swaps in one fresh default component, so
                            // the list never becomes empty. beanMode is left unchanged.
                            listOf(
                                BeanComponentInputState(),
                            )
                        } else {
                            // Remaining components keep their order and percentages, so after a
                            // removal the total can fall below 100.
                            reduced
                        },
                    )
                }
            },
            onOpenPreferredCountries = {
                // setPreferredCountries saves each change and then calls this observer, so the
                // observer only refreshes the countries offered here; calling
                // setPreferredCountries again would recurse.
                preferredCountriesObserver.value = { updatedCountries ->
                    this.brewingSetupState.value = this.brewingSetupState.value.copy(
                        availableCountries = updatedCountries.ifEmpty { defaultCountries },
                    )
                }
                persistDraftSnapshot(
                    coroutineScope = scope,
                    currentDraftState = currentDraft,
                    brewingSetupState = this.brewingSetupState,
                    recipeEnrichmentState = recipeEnrichmentState,
                    tasteChoices = tasteChoices,
                    starRating = starRating,
                    tasteNotes = tasteNotes,
                    tasteSelectedTags = tasteSelectedTags,
                    tasteAiEnabled = tasteAiEnabled,
                    aiRecommendation = aiRecommendation,
                    shotFlowState = this.shotFlowState,
                    shotParamsDraft = shotParamsDraft,
                    repository = repository,
                    context = context,
                )
                navController.navigate(TalbeRelDestination.PreferredCountries.route)
            },
            onStepNavigate = { step ->
                when (step) {
                    // A disabled step does nothing. Step 2 navigates straight away without calling
                    // persistDraftSnapshot, unlike steps 3 to 5. Step numbers without a branch
                    // here, including 1, fall through the when and are ignored.
                    2 -> if (shotFlowState.step2Enabled) navController.navigate(
                        TalbeRelDestination.CoffeeRecipeEnrichment.route,
                    )

                    // Each step from 3 to 5 uses the same pattern: check its enabled flag, call
                    // persistDraftSnapshot, then navigate.
                    3 -> if (shotFlowState.step3Enabled) {
                        // The arguments are positional here, so their order must match
                        // persistDraftSnapshot's parameter list as spelled out by name in
                        // onOpenPreferredCountries. The holders are passed, not their values, so
                        // the callee reads whatever they hold at the time.
                        persistDraftSnapshot(
                            scope,
                            currentDraft,
                            this.brewingSetupState,
                            recipeEnrichmentState,
                            tasteChoices,
                            starRating,
                            tasteNotes,
                            tasteSelectedTags,
                            tasteAiEnabled,
                            aiRecommendation,
                            this.shotFlowState,
                            shotParamsDraft,
                            repository,
                            context,
                        )
                        // This call is not a suspend call, so navigation follows as soon as
                        // persistDraftSnapshot returns.
                        navController.navigate(TalbeRelDestination.ShotParameters.route)
                    }

                    // Guarded by step4Enabled, and it persists first, like step 3.
                    4 -> if (shotFlowState.step4Enabled) {
                        persistDraftSnapshot(
                            scope,
                            currentDraft,
                            this.brewingSetupState,
                            recipeEnrichmentState,
                            tasteChoices,
                            starRating,
                            tasteNotes,
                            tasteSelectedTags,
                            tasteAiEnabled,
                            aiRecommendation,
                            this.shotFlowState,
                            shotParamsDraft,
                            repository,
                            context,
                        )
                        // Opens the taste evaluation step after the snapshot call.
                        navController.navigate(TalbeRelDestination.TasteEvaluation.route)
                    }

                    // Guarded by step5Enabled, and it persists first, like steps 3 and 4.
                    5 -> if (shotFlowState.step5Enabled) {
                        persistDraftSnapshot(
                            scope,
                            currentDraft,
                            this.brewingSetupState,
                            recipeEnrichmentState,
                            tasteChoices,
                            starRating,
                            tasteNotes,
                            tasteSelectedTags,
                            tasteAiEnabled,
                            aiRecommendation,
                            this.shotFlowState,
                            shotParamsDraft,
                            repository,
                            context,
                        )
                        // Opens the AI summary step after the snapshot call.
                        navController.navigate(TalbeRelDestination.AiSummary.route)
                    }
                }
            },
            onFinishSession = {
                finalizeSession(scope, useCases) {
                    // Runs only when finalizeSession invokes this block. The fresh draft is built
                    // from the current appSettings value at that moment. Every holder passed here
                    // is overwritten from that draft.
                    resetFlowForNewDraft(
                        appSettings = appSettings,
                        currentDraftState = currentDraft,
                        defaultCountries = defaultCountries,
                        brewingSetupState = this.brewingSetupState,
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
                        shotFlowState = this.shotFlowState,
                        tasteSnackbarMessage = tasteSnackbarMessage,
                        draft = workingDraftWithSettingsDefaults(appSettings),
                    )
                    // With inclusive set to false, Startup stays on the back stack and every
                    // destination above it is popped, including this one.
                    navController.popBackStack(TalbeRelDestination.Startup.route, false)
                }
            },
            onFinishSessionAndCreateAnother = {
                scope.launch {
                    // Finish the current session, then start over with a fresh draft.
                    useCases.finalizeSession()
                    // Inside launch, a bare this refers to the CoroutineScope, and the bare names
                    // resolve to the local delegated values. The qualified reference reaches the
                    // class's MutableState holders, which the reset and persist calls need in
                    // order to write through.
                    val route = this@BrewingSetupDestination
                    // Runs only after the suspending finalizeSession returns. If it throws, the
                    // reset and the snapshot below are skipped. Unlike onFinishSession, this path
                    // does not navigate, so the user stays on this setup screen with the reset
                    // state.
                    resetFlowForNewDraft(
                        appSettings = appSettings,
                        currentDraftState = currentDraft,
                        defaultCountries = defaultCountries,
                        brewingSetupState = route.brewingSetupState,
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
                        shotFlowState = route.shotFlowState,
                        tasteSnackbarMessage = tasteSnackbarMessage,
                        draft = workingDraftWithSettingsDefaults(appSettings),
                    )
                    // Called after the reset, so the snapshot receives the holders already filled
                    // from the fresh default draft.
                    persistDraftSnapshot(
                        scope,
                        currentDraft,
                        route.brewingSetupState,
                        recipeEnrichmentState,
                        tasteChoices,
                        starRating,
                        tasteNotes,
                        tasteSelectedTags,
                        tasteAiEnabled,
                        aiRecommendation,
                        route.shotFlowState,
                        shotParamsDraft,
                        repository,
                        context,
                    )
                }
            },
            onStep1Complete = {
                if (validateBrewingSetup(context, this.brewingSetupState)) {
                    // Step 1 is marked filled and step 2 enabled only when validation passes. On
                    // failure nothing changes and the user stays on this screen.
                    shotFlowState = shotFlowState.copy(
                        step1Filled = true,
                        step2Enabled = true,
                    )
                    // Navigation happens only after the flags are written, so the enrichment step
                    // opens with step 2 already enabled.
                    navController.navigate(TalbeRelDestination.CoffeeRecipeEnrichment.route)
                }
            },
        )
    }
}
