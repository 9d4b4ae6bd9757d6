package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talberel.R
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.FinalizeSessionUseCase
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder

internal suspend fun saveRecipeAndRefresh(
    useCases: SessionFlowUseCases,
    mergedDraft: WorkingDraft,
    savedRecipe: SavedRecipe,
    navController: NavHostController,
    continueStateHolder: ContinueAnalysisStateHolder,
    continuePrefs: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
    selectedRecipe: MutableState<SavedRecipe?>,
    tasteSnackbarMessage: MutableState<String?>
) {
    // Any exception from finalizing goes to onFailure below, so the draft, overview and navigation
    // stay untouched when saving fails.
    val finalizeResult = runCatching {
        useCases.finalizeSession(
            FinalizeSessionUseCase.Params(
                workingDraft = mergedDraft,
                savedRecipe = savedRecipe,
                clearActiveDraft = true
            )
        )
    }
    // The overview refresh runs before currentDraft is cleared.
    finalizeResult.onSuccess {
        refreshContinueOverview(
            continueStateHolder = continueStateHolder,
            useCases = useCases,
            continuePrefs = continuePrefs,
            currentDraft = currentDraft,
            context = context,
            latestOverview = latestOverview,
            hasShownContinueTip = hasShownContinueTip,
            hasDraftToContinue = hasDraftToContinue
        )
        currentDraft.value = null
        // getBackStackEntry throws when Cookbook is not on the back stack; the flags are then
        // skipped and the save still completes.
        runCatching {
            val cookRecipesEntry = navController.getBackStackEntry(TalbeRelDestination.Cookbook.route)
            cookRecipesEntry.savedStateHandle["refreshCookbook"] = true
            cookRecipesEntry.savedStateHandle["cookbookSnackbar"] =
                context.getString(R.string.cookbook_snackbar_recipe_saved)
        }
        // Prefer the reloaded copy of the saved recipe; fall back to the one at hand if reload fails or misses it.
        val resolvedSave = runCatching {
            useCases.loadRecipes().firstOrNull { it.id == savedRecipe.id }
        }.getOrNull() ?: savedRecipe
        selectedRecipe.value = resolvedSave
        // With inclusive = false, Cookbook stays as the visible destination. selectedRecipe is set
        // first, so it already holds the reloaded copy.
        navController.popBackStack(TalbeRelDestination.Cookbook.route, false)
    }
    finalizeResult.onFailure { error ->
        Log.e("TalbeRel", "Failed to save recipe", error)
        // The user sees a generic message; the cause goes only to the log.
        tasteSnackbarMessage.value = context.getString(R.string.taste_eval_save_recipe_error_generic)
    }
}
