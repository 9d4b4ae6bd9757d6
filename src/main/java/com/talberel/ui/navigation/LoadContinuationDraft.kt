package com.talberel.ui.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.talberel.R
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueShot
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.ResumeContinuationUseCase
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import com.talberel.util.UUIDUtils
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the saved draft snapshot of [shot], seeds the draft state from it, persists it and
 * navigates to the brewing setup screen.
 *
 * Without a snapshot, the draft is built from the shot's row, as promoting a hidden shot does.
 * When the shot id is not a valid UUID or loading fails, sets a loading error on [holder];
 * when neither a snapshot nor the shot's row exists, sets a missing-snapshot error instead.
 */
internal suspend fun loadContinuationDraft(
    shot: ContinueShot,
    holder: ContinueAnalysisStateHolder,
    context: Context,
    navController: NavHostController,
    useCases: SessionFlowUseCases,
    currentDraft: MutableState<WorkingDraft?>,
    defaultCountries: List<String>,
    appSettings: MutableState<AppSettings>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteNotes: MutableState<String>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    latestShotParameters: MutableState<ShotParameters?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    scope: CoroutineScope,
    repository: TalbeRelRepository,
) {
    // Every error path returns before any state is touched or navigation happens, so the current
    // draft and screen stay as they were.
    val uuid = UUIDUtils.parseOrNull(shot.id) ?: run {
        holder.setError(context.getString(R.string.continue_analysis_error_loading))
        return
    }
    // The file name is built from the parsed UUID rather than the raw id, so a malformed id never
    // reaches the snapshot lookup.
    val result = runCatching { useCases.loadContinuationSnapshot("$uuid.json") }
    // A thrown load and a null result get different messages: a failure reports a loading error,
    // while null means neither a snapshot nor the shot's row exists.
    if (result.isFailure) {
        holder.setError(context.getString(R.string.continue_analysis_error_loading))
        return
    }
    val draft = result.getOrNull()
        ?: runCatching { useCases.resumeContinuation(ResumeContinuationUseCase.Request.HiddenShot(uuid)).draft }.getOrNull()
    if (draft == null) {
        holder.setError(context.getString(R.string.continue_analysis_error_missing_snapshot))
        return
    }
    // The states are seeded before persisting, because the persist call reads them back from these
    // same holders.
    applyWorkingDraft(
        currentDraftState = currentDraft,
        defaultCountries = defaultCountries,
        appSettings = appSettings,
        brewingSetupState = brewingSetupState,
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
        shotFlowState = shotFlowState,
        draft = draft,
    )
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
        draft = draft,
    )
    // Navigation comes last so the setup screen opens on the already seeded draft state.
    navController.navigate(TalbeRelDestination.CoffeeBrewingSetup.route)
}
