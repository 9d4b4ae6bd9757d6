/*
 * Exports a recipe through the repository, turns the outcome into one localized message and passes
 * it to the cookbook snackbar.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.net.Uri

import androidx.navigation.NavHostController

import com.talberel.R
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.SavedRecipe

/** Exports [recipe] to [uri] and reports the outcome through the cookbook snackbar. */
internal suspend fun exportRecipeAndNotify(
    repository: TalbeRelRepository,
    uri: Uri,
    recipe: SavedRecipe,
    context: Context,
    navController: NavHostController
) {
    // Exceptions thrown by the export also become an error message, which uses the exception's
    // class name when it has no message.
    val message = runCatching {
        val result = repository.exportRecipe(uri, recipe)
        if (result.errors.isEmpty()) {
            context.getString(R.string.recipe_detail_export_success)
        } else {
            // Only the first error is shown: errors [a, b] become "a, …".
            context.getString(
                R.string.recipe_detail_export_error_with_reason,
                result.errors.joinToString(limit = 1, truncated = "…")
            )
        }
    }.getOrElse { e ->
        context.getString(
            R.string.recipe_detail_export_error_with_reason,
            e.message ?: e.javaClass.simpleName
        )
    }
    notifyCookbookSnackbar(navController, message)
}
