package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.talberel.domain.data.CoffeeReferenceData
import com.talberel.domain.model.CoffeeProduct
import com.talberel.ui.components.TagChip
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Renders the coffee product's roaster taste tags, without duplicates, as TagChip
 * composables labelled with their taste display names.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class RoasterTagChips(
  private val coffeeProduct: CoffeeProduct,
) {
  @Composable
  operator fun invoke(scope: FlowRowScope) {
    // distinct() keeps the first occurrence of each tag in order, so [a, b, a] shows two chips, a
    // then b.
    coffeeProduct.roasterTasteTags.distinct().forEach { tag ->
      TagChip(
        text = CoffeeReferenceData.tasteDisplayName(tag),
        backgroundColor = TalbeRelTheme.colors.sectionBackground,
        contentColor = TalbeRelTheme.colors.coffeePrimary,
      )
    }
  }
}
