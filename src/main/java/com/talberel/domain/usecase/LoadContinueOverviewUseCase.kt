/*
 * Fetches the repository's ContinueOverview on the injected dispatcher and hands it back unchanged
 * to the suspended caller.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueOverview
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Loads the Continue overview via the repository.
 */
class LoadContinueOverviewUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Any exception thrown by the repository propagates out of this call.
     */
    suspend operator fun invoke(): ContinueOverview =
        withContext(dispatcher) { repository.loadContinueOverview() }
}
