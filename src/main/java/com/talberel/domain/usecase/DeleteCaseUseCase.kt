/*
 * Called as a function, it runs the repository's deleteCasePermanently for a roaster and coffee
 * pair on the injected dispatcher, suspending until it finishes.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DeleteCaseUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke(roaster: String, coffee: String): Unit = withContext(dispatcher) {
        repository.deleteCasePermanently(roaster, coffee)
    }
}
