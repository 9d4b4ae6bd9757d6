package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talberel.R
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.enums.MachineClass
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.ShotEvaluation
import com.talberel.domain.model.TasteChoice
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.FinalizeSessionUseCase
import com.talberel.domain.usecase.LogShotUseCase
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import java.time.Instant
import java.util.UUID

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
): Boolean {
    // Any exception from finalizing goes to onFailure below, so the draft, overview and navigation
    // stay untouched when saving fails.
    val finalizeResult = runCatching {
        useCases.finalizeSession(
            FinalizeSessionUseCase.Params(
                logShot = mergedDraft.toLogShotParams(savedRecipe),
                draftSnapshot = mergedDraft,
                savedRecipe = savedRecipe,
                clearDraft = true
            )
        )
    }
    // The overview refresh runs before currentDraft is cleared.
    finalizeResult.onSuccess {
        refreshContinueOverview(
            holder = continueStateHolder,
            useCases = useCases,
            preferences = continuePrefs,
            currentDraftState = currentDraft,
            context = context,
            latestOverviewState = latestOverview,
            hasShownContinueTipState = hasShownContinueTip,
            hasDraftToContinueState = hasDraftToContinue
        )
        currentDraft.value = null
        // getBackStackEntry throws when Cookbook is not on the back stack; the flags are then
        // skipped and the save still completes.
        runCatching {
            val cookbookEntry = navController.getBackStackEntry(TalbeRelDestination.Cookbook.route)
            cookbookEntry.savedStateHandle[REFRESH_COOKBOOK_KEY] = true
            cookbookEntry.savedStateHandle[COOKBOOK_SNACKBAR_KEY] =
                context.getString(R.string.cookbook_snackbar_recipe_saved)
        }
        // Prefer the reloaded copy of the saved recipe; fall back to the one at hand if reload fails or misses it.
        val resolvedSave = runCatching {
            useCases.loadRecipes().firstOrNull { it.id == savedRecipe.id }
        }.getOrNull() ?: savedRecipe
        selectedRecipe.value = resolvedSave
        // With inclusive = false, Cookbook stays as the visible destination. selectedRecipe is set
        // first, so it already holds the reloaded copy. Without a Cookbook entry (a shot started
        // from Startup) the save leads to Success, which shows that recipe.
        if (!navController.popBackStack(TalbeRelDestination.Cookbook.route, false)) {
            navController.navigate(TalbeRelDestination.Success.route) {
                popUpTo(TalbeRelDestination.Startup.route)
            }
        }
    }
    finalizeResult.onFailure { error ->
        Log.e("TalbeRel", "Failed to save recipe", error)
        // The user sees a generic message; the cause goes only to the log.
        tasteSnackbarMessage.value = context.getString(R.string.taste_eval_save_recipe_error_generic)
    }
    return finalizeResult.isSuccess
}

/**
 * The session and its one shot that saving logs: the step-3 parameters of the recipe, the taste
 * evaluation, and the recommendation when an analysis was made. The shot takes the recipe's
 * sourceShotId, the draft's shot id, so the save removes that draft's snapshot.
 */
internal fun WorkingDraft.toLogShotParams(recipe: SavedRecipe): LogShotUseCase.Params {
    val coffee = recipe.coffeeProduct
    val shot = ShotEntry(
        id = recipe.sourceShotId ?: UUID.randomUUID(),
        shotParameters = recipe.shotParameters,
        evaluation = ShotEvaluation(
            starRating = recipe.starRating,
            tasteChoices = tasteChoicesFromDraft(tasteEval).map { (dimension, delta) -> TasteChoice(dimension, delta) },
            tags = recipe.tags,
            notes = recipe.finalTasteNotes,
        ),
        aiRecommendation = aiRun?.recommendation,
        useAI = aiRun?.recommendation != null,
        timestamp = Instant.now().toString(),
    )
    val session = DialInSession(
        coffeeProductId = coffee.id ?: recipe.id,
        drinkType = drinkType,
        shotEntries = listOf(shot),
    )
    val metadata = LogShotUseCase.Metadata(
        roasterName = coffee.roasterName,
        coffeeName = coffee.productName,
        roastLevelRaw = coffee.roastLevel.displayName,
        machineClassRaw = MachineClass.PORTAFILTER.name.lowercase(),
        pricePerKgCents = recipe.pricePerKgCents,
    )
    return LogShotUseCase.Params(session, shot, metadata)
}
