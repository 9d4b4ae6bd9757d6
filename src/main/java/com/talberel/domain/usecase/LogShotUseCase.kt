/*
 * Logs one shot by switching to the injected dispatcher and passing the session, the shot and each
 * metadata field to the repository's logShot in a single call.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.ShotEntry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class LogShotUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * The fields are passed through untouched; roastLevelRaw and machineClassRaw stay raw strings,
     * and a null pricePerKgCents reaches the repository as null.
     */
    data class Metadata(
        val roasterName: String,
        val coffeeName: String,
        val roastLevelRaw: String,
        val machineClassRaw: String,
        val pricePerKgCents: Int?
    )

    data class Params(
        val session: DialInSession,
        val shot: ShotEntry,
        val metadata: Metadata
    )

    /**
     * Suspends the caller until logShot returns, and withContext rethrows any exception logShot
     * raises.
     */
    suspend operator fun invoke(params: Params): Unit = withContext(dispatcher) {
        repository.logShot(
            params.session,
            params.shot,
            params.metadata.roasterName,
            params.metadata.coffeeName,
            params.metadata.roastLevelRaw,
            params.metadata.machineClassRaw,
            params.metadata.pricePerKgCents
        )
    }
}
