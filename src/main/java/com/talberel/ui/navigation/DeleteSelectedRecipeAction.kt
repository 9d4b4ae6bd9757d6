/*
 * Deletes one saved recipe through the repository. On success it asks the cookbook to refresh,
 * queues a success snackbar for it, clears the selected recipe and pops back. On failure it queues
 * an error snackbar and stays on the current screen.
 */
package com.talberel.ui.navigation

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talberel.R
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.SavedRecipe

/**
 * Deletes [target] and reports the result to the cookbook.
 */
class DeleteSelectedRecipeAction(
    private val repository: TalbeRelRepository,
    private val target: SavedRecipe,
    private val context: Context,
    private val navController: NavHostController,
    private val selectedRecipeState: MutableState<SavedRecipe?>,
) {
    suspend fun run() {
        // Any Throwable thrown by the delete is captured in the Result and not propagated, so
        // run() reports failures only through the snackbar.
        val deleteResult = runCatching { repository.deleteRecipe(target.id) }
        if (deleteResult.isSuccess) {
            requestCookbookRefresh(navController)
            val msg = context.getString(R.string.recipe_detail_delete_success)
            notifyCookbookSnackbar(navController, msg)
            // The selection is cleared before popping so that the selected recipe state no longer
            // points at a row that was just deleted.
            selectedRecipeState.value = null
            navController.popBackStack()
        }
        // This branch runs only when the delete failed. When no message is available, the
        // exception's simple class name is shown instead, so the text is never empty.
        deleteResult.exceptionOrNull()?.let { error ->
            val msg = context.getString(
                R.string.recipe_detail_delete_error,
                error.message ?: error::class.java.simpleName,
            )
            notifyCookbookSnackbar(navController, msg)
        }
    }
}
