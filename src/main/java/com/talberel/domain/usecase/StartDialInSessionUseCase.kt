package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.SessionOrigin
import com.talberel.domain.model.WorkingDraft
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Starts a dial-in session from an optional seed draft.
 *
 * The resulting working draft is marked with sessionOrigin = FRESH, has its last two
 * fields cleared, and is saved through the repository before being returned.
 */
class StartDialInSessionUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher,
) {

    /**
     * @param seed the draft to seed the session from, or null to start from scratch.
     * @return the saved [WorkingDraft] with sessionOrigin = FRESH.
     */
    suspend operator fun invoke(seed: WorkingDraft? = null): WorkingDraft {
        // The whole body, including the save, runs on the injected dispatcher rather than the
        // caller's context.
        return withContext(dispatcher) {
            // A null seed starts from a default WorkingDraft, so a draft is always produced.
            val base = seed ?: WorkingDraft()
            // Keeps every field except sessionOrigin and the last two, which are cleared.
            val draft = base.copy(
                sessionOrigin = SessionOrigin.FRESH,
                baseShotId = null,
                promotedAt = null,
            )
            // If saveDraft throws, the exception reaches the caller and no draft is returned.
            repository.saveDraft(draft)
            // Returns the same instance that was passed to saveDraft.
            draft
        }
    }
}
