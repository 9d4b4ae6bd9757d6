/*
 * Holds one immutable snapshot of the cookbook screen: the full recipe list, a separate filtered
 * list, the drink types and tags offered as filters, the current search, favorites, sort and
 * filter choices, and an optional error message.
 */
package com.talberel.ui.screens.cookbook

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.model.SavedRecipe

/**
 * The defaults describe the screen before any load: isLoading is true, all lists and sets are
 * empty, and sorting is DATE, the same value CookbookSortOrder.fromSettings falls back to.
 */
data class CookbookUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val recipes: List<SavedRecipe> = emptyList(),
    val filteredRecipes: List<SavedRecipe> = emptyList(),
    val availableDrinkTypes: Set<DrinkType> = emptySet(),
    val availableTags: Set<String> = emptySet(),

    val searchText: String = "",
    val favoritesOnly: Boolean = false,
    val sortOrder: CookbookSortOrder = CookbookSortOrder.DATE,
    val drinkFilters: Set<DrinkType> = emptySet(),
    val tagFilters: Set<String> = emptySet(),

    val errorMessage: String? = null,
)
