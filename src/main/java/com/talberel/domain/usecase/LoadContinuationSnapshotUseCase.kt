/*
 * Wraps one repository lookup in withContext, so the snapshot read runs on the injected dispatcher
 * and its result returns to the caller's context.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.WorkingDraft
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Loads a continuation recipe's full snapshot via the repository.
 */
class LoadContinuationSnapshotUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * A null result passes through unchanged, so callers must handle it.
     */
    suspend operator fun invoke(fileName: String): WorkingDraft? =
        withContext(dispatcher) { repository.loadContinuationSnapshot(fileName) }
}
