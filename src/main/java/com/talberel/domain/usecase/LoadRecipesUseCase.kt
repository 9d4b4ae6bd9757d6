/*
 * Loads the saved recipes that the repository returns, running the read on the injected
 * dispatcher.
 */
package com.talberel.domain.usecase

import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.SavedRecipe
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class LoadRecipesUseCase(
    private val repository: TalbeRelRepository,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Order and contents come straight from the repository, with no sorting or filtering here.
     */
    suspend operator fun invoke(): List<SavedRecipe> = withContext(dispatcher) {
        repository.loadRecipes()
    }
}
