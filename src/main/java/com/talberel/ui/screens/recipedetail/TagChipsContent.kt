/*
 * Emits one tag chip per distinct tag of a recipe. Each chip is labelled with the display name
 * looked up for its tag and colored with the theme's selection highlight and accent.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.talberel.domain.data.CoffeeReferenceData
import com.talberel.domain.model.SavedRecipe
import com.talberel.ui.components.TagChip
import com.talberel.ui.theme.TalbeRelTheme

@OptIn(ExperimentalLayoutApi::class)
internal class TagChipsContent(private val recipe: SavedRecipe) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // distinct() drops repeated tags and keeps first-seen order, so the tags a, b, a produce
        // two chips: a, then b.
        recipe.tags.distinct().forEach { tag ->
            TagChip(
                CoffeeReferenceData.tasteDisplayName(tag),
                TalbeRelTheme.colors.selectionHighlight,
                TalbeRelTheme.colors.accent
            )
        }
    }
}
