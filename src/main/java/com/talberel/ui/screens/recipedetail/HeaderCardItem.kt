/*
 * Adapts a saved recipe to a lazy-list item slot by passing the recipe unchanged to HeaderCard.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.talberel.domain.model.SavedRecipe

internal class HeaderCardItem(private val recipe: SavedRecipe) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HeaderCard(recipe = recipe)
    }
}
