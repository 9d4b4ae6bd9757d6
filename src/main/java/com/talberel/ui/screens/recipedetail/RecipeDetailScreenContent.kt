/*
 * Lays out the recipe detail body as one scrolling list of cards, all filled from the same
 * SavedRecipe, with AppSettings passed on to the shot card. The roaster and website cards depend
 * on the coffee product. Edit and export pass the recipe to caller callbacks. Fork and delete only
 * set caller-held MutableState flags.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll

import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.SavedRecipe
import com.talberel.ui.theme.TalbeRelSpacing

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RecipeDetailScreenContent(
    innerPadding: PaddingValues,
    recipe: SavedRecipe,
    settings: AppSettings,
    scrollBehavior: TopAppBarScrollBehavior,
    spacing: TalbeRelSpacing,
    showForkDrinkDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    onEdit: (SavedRecipe) -> Unit,
    onExport: (SavedRecipe) -> Unit,
) {
    // The nested scroll lets the top app bar collapse while the list scrolls. The top and bottom
    // padding add spacing.default to the scaffold insets so the cards clear the bars.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .padding(horizontal = spacing.default)
            .padding(
                top = innerPadding.calculateTopPadding() + spacing.default,
                bottom = innerPadding.calculateBottomPadding() + spacing.default,
            ),
        verticalArrangement = Arrangement.spacedBy(spacing.section),
    ) {
        // HeaderCardItem returns something that must be invoked with the item's LazyItemScope,
        // which is why it is called with this.
        item { HeaderCardItem(recipe = recipe)(this) }
        item { ShotParametersCard(recipe = recipe, settings = settings) }
        // The roaster card appears only when the check on the coffee product passes.
        if (shouldShowRoasterSection(recipe.coffeeProduct)) {
            item { RoasterNotesCard(recipe = recipe) }
        }
        // Copying the website into a local lets the null check smart-cast it. A null, empty or
        // whitespace-only website adds no card.
        val website = recipe.coffeeProduct.website
        if (!website.isNullOrBlank()) {
            item { WebsiteCard(website) }
        }
        item { PersonalNotesCard(recipe = recipe) }
        item {
            ActionButtonsSection(
                onEdit = { onEdit(recipe) },
                onForkClick = { showForkDrinkDialog.value = true },
                onDeleteClick = { showDeleteDialog.value = true },
                onExport = { onExport(recipe) },
            )
        }
    }
}
