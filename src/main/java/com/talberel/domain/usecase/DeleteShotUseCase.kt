/*
 * Called as a function, it runs the repository's deleteShotPermanently for a shot UUID on the
 * injected dispatcher, suspending the caller until it returns.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DeleteShotUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke(shotId: UUID): Unit = withContext(dispatcher) {
        repository.deleteShotPermanently(shotId)
    }
}
