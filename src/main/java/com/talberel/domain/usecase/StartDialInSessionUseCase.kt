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
                base.component1(),
                base.component2(),
                base.component3(),
                base.component4(),
                base.component5(),
                base.component6(),
                base.component7(),
                base.component8(),
                base.component9(),
                base.component10(),
                base.component11(),
                base.component12(),
                base.component13(),
                base.component14(),
                base.component15(),
                SessionOrigin.FRESH,
                base.component17(),
                base.component18(),
                null,
                null,
            )
            // If saveDraft throws, the exception reaches the caller and no draft is returned.
            repository.saveDraft(draft)
            // Returns the same instance that was passed to saveDraft.
            draft
        }
    }
}
