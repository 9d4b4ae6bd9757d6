/*
 * Returns a working draft together with the continue overview for one of two requests: reopening
 * the existing draft, or turning a hidden shot into a draft by its id. Both branches run on the
 * injected dispatcher, and each ends by loading the overview from the repository.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.model.WorkingDraft
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ResumeContinuationUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    sealed class Request {
        data object ExistingDraft : Request()
        data class HiddenShot(val shotId: UUID) : Request()
    }

    data class Result(
        val draft: WorkingDraft?,
        val overview: ContinueOverview
    )

    suspend operator fun invoke(request: Request): Result = withContext(dispatcher) {
        when (request) {
            is Request.ExistingDraft -> {
                val overview = repository.loadContinueOverview()
                // Fall back to the stored draft when the overview carries none
                val draft = overview.workingDraft ?: repository.loadDraft()
                // The draft may still be null if neither the overview nor the stored draft holds
                // one.
                Result(draft = draft, overview = overview)
            }

            is Request.HiddenShot -> {
                val draft = repository.promoteHiddenShot(request.shotId)
                // The overview is loaded after promoteHiddenShot returns, so it is read after any
                // change the promotion makes.
                val overview = repository.loadContinueOverview()
                Result(draft = draft, overview = overview)
            }
        }
    }
}
