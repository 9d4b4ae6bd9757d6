/*
 * Builds every session-flow use case from one shared repository and dispatcher and exposes each
 * one as a read-only property that callers invoke directly.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class SessionFlowUseCases(
    repository: TalbeRelRepository,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    val loadRecipes: LoadRecipesUseCase = LoadRecipesUseCase(repository, dispatcher)
    val loadContinueOverview: LoadContinueOverviewUseCase = LoadContinueOverviewUseCase(repository, dispatcher)
    val startSession: StartDialInSessionUseCase = StartDialInSessionUseCase(repository, dispatcher)
    val logShot: LogShotUseCase = LogShotUseCase(repository, dispatcher)
    val resumeContinuation: ResumeContinuationUseCase = ResumeContinuationUseCase(repository, dispatcher)
    /**
     * FinalizeSessionUseCase receives the same logShot instance as the property above. Property
     * initializers run in declaration order, so this line must stay below logShot.
     */
    val finalizeSession: FinalizeSessionUseCase = FinalizeSessionUseCase(repository, logShot, dispatcher)
    val hideCase: HideCaseUseCase = HideCaseUseCase(repository, dispatcher)
    val deleteCase: DeleteCaseUseCase = DeleteCaseUseCase(repository, dispatcher)
    val deleteShot: DeleteShotUseCase = DeleteShotUseCase(repository, dispatcher)
    val loadContinuationSnapshot: LoadContinuationSnapshotUseCase = LoadContinuationSnapshotUseCase(repository, dispatcher)
    val deleteContinuationSnapshot: DeleteContinuationSnapshotUseCase = DeleteContinuationSnapshotUseCase(repository, dispatcher)
}
