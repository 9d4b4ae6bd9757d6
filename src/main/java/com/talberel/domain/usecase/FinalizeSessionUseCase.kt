package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.WorkingDraft
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Finalizes a brew session in one call from the caller's perspective: logs
 * the shot, saves the recipe, saves the draft snapshot and clears the
 * working draft.
 *
 * [Params.logShot], [Params.savedRecipe] and [Params.draftSnapshot] are
 * nullable so the caller can skip any of them. Whatever is present is saved
 * sequentially in that order.
 */
class FinalizeSessionUseCase(
    private val repository: TalbeRelRepository,
    private val logShotUseCase: LogShotUseCase,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Each nullable field is skipped when null, while clearDraft defaults to true, so an empty
     * Params() still clears the draft.
     */
    data class Params(
        val logShot: LogShotUseCase.Params? = null,
        val draftSnapshot: WorkingDraft? = null,
        val savedRecipe: SavedRecipe? = null,
        val clearDraft: Boolean = true
    )

    suspend operator fun invoke(params: Params = Params()) {
        withContext(dispatcher) {
            // Steps run one after another, so if one throws, the later ones, including the clear,
            // do not run.
            params.logShot?.let { logShotUseCase(it) }
            params.savedRecipe?.let { repository.saveRecipe(it) }
            params.draftSnapshot?.let { repository.saveDraft(it) }
            // Runs last, so any snapshot is saved before the working draft is cleared.
            if (params.clearDraft) repository.clearDraft()
        }
    }
}
