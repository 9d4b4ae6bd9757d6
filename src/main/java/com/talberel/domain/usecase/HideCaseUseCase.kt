/*
 * Runs the repository's hide operation on the injected dispatcher, so the caller suspends instead
 * of blocking its own thread.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Hides the given (roaster, coffee) case via the repository.
 */
class HideCaseUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke(roaster: String, coffee: String) {
        // Any exception thrown by the repository propagates to the caller.
        withContext(dispatcher) { repository.hideCase(roaster, coffee) }
    }
}
