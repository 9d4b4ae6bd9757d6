/*
 * Builds the recipe detail destination by reading the selected recipe and the app settings from
 * shared Compose state and giving RecipeDetailScreen four callbacks besides back. Resume and new
 * brew both turn a SavedRecipe into a WorkingDraft, spread it across the shared shot-flow state
 * holders through applyWorkingDraft, and then push the brewing setup route. Delete runs
 * DeleteSelectedRecipeAction in a coroutine. Export puts the recipe in shared state before
 * starting an activity-result launcher.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.SessionOrigin
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.recipedetail.RecipeDetailScreen
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the caller's MutableState holders themselves, not copies, so a write from any callback is
 * seen by every other screen that reads the same holder; the class keeps no state of its own
 * between invocations.
 */
internal class RecipeDetailNavContent(
    private val sampleRecipe: SavedRecipe,
    private val selectedRecipe: MutableState<SavedRecipe?>,
    private val appSettings: MutableState<AppSettings>,
    private val navController: NavHostController,
    private val currentDraft: MutableState<WorkingDraft?>,
    private val defaultCountries: List<String>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val context: Context,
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
    private val scope: CoroutineScope,
    private val repository: TalbeRelRepository,
    private val exportLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val exportTargetRecipe: MutableState<SavedRecipe?>,
) {
    /**
     * Composable body for the destination; the callbacks are rebuilt on each recomposition and
     * capture the constructor's state holders.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Falls back to the sample recipe when nothing has been selected.
        val saved = selectedRecipe.value ?: sampleRecipe
        // Reading .value during composition subscribes this content to the state, so a change to
        // the settings or the selected recipe recomposes the screen with the new values.
        val settings = appSettings.value
        // Pops a single entry and discards the Boolean that says whether anything was popped.
        val onBack: () -> Unit = { navController.popBackStack() }
        // Resuming keeps the recipe's taste evaluation (includeTasteEval = true, origin RESUMED).
        // The draft is applied before navigating so the setup screen opens on the new state.
        val onResumeRecipe: (SavedRecipe) -> Unit = { target ->
            applyWorkingDraft(
                currentDraft, defaultCountries, appSettings, brewingSetupState, context,
                recipeEnrichmentState, shotParamsDraft, tasteChoices, starRating, tasteSelectedTags,
                tasteNotes, tasteAiEnabled, aiRecommendation, latestShotParameters, shotFlowState,
                workingDraftFromRecipe(target, origin = SessionOrigin.RESUMED, includeTasteEval = true),
            )
            navController.navigate(TalbeRelDestination.CoffeeBrewingSetup.route)
        }
        // A fresh brew uses the chosen drink and milk (milk may be null) and does not reuse the
        // recipe's session, nor its shot id: its save logs a shot of its own.
        val onNewBrew: (SavedRecipe, DrinkType, MilkType?) -> Unit = { target, drink, milk ->
            applyWorkingDraft(
                currentDraft, defaultCountries, appSettings, brewingSetupState, context,
                recipeEnrichmentState, shotParamsDraft, tasteChoices, starRating, tasteSelectedTags,
                tasteNotes, tasteAiEnabled, aiRecommendation, latestShotParameters, shotFlowState,
                workingDraftFromRecipe(target, drink, milk, SessionOrigin.FRESH, false).copy(baseShotId = null),
            )
            navController.navigate(TalbeRelDestination.CoffeeBrewingSetup.route)
        }
        // The screen callback is not suspend, so deletion runs in a coroutine on the caller's
        // scope; the action gets navController and selectedRecipe along with the target and
        // repository.
        val onDeleteRecipe: (SavedRecipe) -> Unit = { target ->
            scope.launch {
                DeleteSelectedRecipeAction(repository, target, context, navController, selectedRecipe).run()
            }
        }
        // The launcher's input is null, so the recipe to export reaches the result side only
        // through exportTargetRecipe; it is set before launch, and swapping these two lines would
        // start the launcher while the old or null target is still stored.
        val onExportRecipe: (SavedRecipe) -> Unit = { target ->
            exportTargetRecipe.value = target
            exportLauncher.launch(null)
        }
        // Arguments are positional, so they must follow RecipeDetailScreen's parameter order;
        // resume, delete and export all have the type (SavedRecipe) -> Unit, so swapping any two
        // of them would still compile.
        RecipeDetailScreen(saved, settings, onBack, onResumeRecipe, onNewBrew, onDeleteRecipe, onExportRecipe)
    }
}
