/*
 * Hosts the cookbook screen as a navigation destination by rendering CookbookRoute and wiring its
 * three callbacks to the nav controller. Opening a recipe writes it into the selected-recipe
 * state, passes all eleven in-progress shot-flow states with the scope, repository and context to
 * persistDraftSnapshot, and then navigates to the recipe detail route. Back pops one entry, and
 * clearing pops down to the Startup route. Because each field is a MutableState supplied by the
 * caller, whatever holds the same instances sees the writes made here.
 */
package com.talberel.ui.navigation

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.cookbook.CookbookRoute
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState

import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references supplied by the caller; it creates no state of its own, so every write
 * goes into the shared holders.
 */
internal class CookbookDestination(
    private val repository: TalbeRelRepository,
    private val navController: NavHostController,
    private val selectedRecipe: MutableState<SavedRecipe?>,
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
    private val context: Context,
) {
    /**
     * The invoke operator lets an instance be called like a composable function; only
     * backStackEntry is forwarded to the route.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // In onOpenRecipe the recipe is stored first, the draft snapshot call is made next, and
        // navigation comes last, so the recipe state is already set when the detail route is
        // pushed.
        CookbookRoute(
            navBackStackEntry = backStackEntry,
            repository = repository,
            onOpenRecipe = { recipe ->
                selectedRecipe.value = recipe
                persistDraftSnapshot(
                    coroutineScope        = scope,
                    currentDraftState     = currentDraft,
                    brewingSetupState     = brewingSetupState,
                    recipeEnrichmentState = recipeEnrichmentState,
                    tasteChoices          = tasteChoices,
                    starRating            = starRating,
                    tasteNotes            = tasteNotes,
                    tasteSelectedTags     = tasteSelectedTags,
                    tasteAiEnabled        = tasteAiEnabled,
                    aiRecommendation      = aiRecommendation,
                    shotFlowState         = shotFlowState,
                    shotParamsDraft       = shotParamsDraft,
                    repository            = repository,
                    context               = context,
                )
                navController.navigate(TalbeRelDestination.RecipeDetail.route)
            },
            onBack = { navController.popBackStack() },
            onClearNavigation = {
                // Return to the startup screen, keeping it on the stack.
                navController.popBackStack(TalbeRelDestination.Startup.route, inclusive = false)
            },
        )
    }
}
