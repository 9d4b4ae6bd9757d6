/*
 * Called as a function, it asks the repository to delete the continuation snapshot with the given
 * file name, running on the injected dispatcher and suspending until it finishes.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DeleteContinuationSnapshotUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke(fileName: String): Unit = withContext(dispatcher) {
        repository.deleteContinuationSnapshot(fileName)
    }
}
