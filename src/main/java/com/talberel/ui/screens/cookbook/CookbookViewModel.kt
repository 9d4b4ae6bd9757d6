/*
 * Keeps the cookbook screen state: it loads saved recipes from the repository and derives a
 * filtered, sorted list from the search text, sort order, drink and tag filters, and favorites
 * flag. Every state change goes through recomputeFiltered, so filteredRecipes is always rebuilt
 * from recipes and the current criteria. On creation, stored settings are applied before the first
 * recipe load, so restored filters are then pruned against what the recipes actually contain.
 * Filter and sort choices, but not search text, are written back through updateSettings, which
 * changes an in-memory copy at once and saves it asynchronously.
 */
package com.talberel.ui.screens.cookbook

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.filesystem.ImportExportResult
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.SavedRecipe
import com.talberel.util.TimeUtils
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CookbookViewModel(
    private val repository: TalbeRelRepository,
    private val settingsStore: AppSettingsStore
) : ViewModel() {

    private val _state = MutableStateFlow(CookbookUiState())
    val state: StateFlow<CookbookUiState> = _state.asStateFlow()

    /**
     * In-memory copy that every updateSettings transform builds on; it holds defaults until
     * loadSettings replaces it.
     */
    private var appSettings: AppSettings = AppSettings()

    init {
        viewModelScope.launch {
            loadSettings()
            refreshRecipes()
        }
    }

    fun refreshRecipes() {
        viewModelScope.launch {
            // isLoading is set only when no recipes are shown yet, so an existing list stays
            // visible while isRefreshing is true.
            _state.update { it.copy(isLoading = it.recipes.isEmpty(), isRefreshing = true) }
            val result = runCatching { repository.loadRecipes() }
            result.onSuccess { recipes -> applyRecipes(recipes) }
            // On failure the current recipes are kept and only the error message is exposed until
            // clearError.
            result.onFailure { error ->
                _state.update { it.copy(isLoading = false, isRefreshing = false, errorMessage = error.message) }
            }
        }
    }

    fun setSearchText(value: String) {
        _state.update { recomputeFiltered(it.copy(searchText = value)) }
    }

    fun setSortOrder(order: CookbookSortOrder) {
        updateSettings { it.copy(cookbookSortOrder = order.settingsKey) }
        _state.update { recomputeFiltered(it.copy(sortOrder = order)) }
    }

    fun setFavoritesOnly(enabled: Boolean) {
        updateSettings { it.copy(cookbookShowFavoritesOnly = enabled) }
        _state.update { recomputeFiltered(it.copy(favoritesOnly = enabled)) }
    }

    fun toggleDrinkFilter(type: DrinkType) {
        // The toggled type is added to the available set so a newly chosen type survives the
        // intersection, while stale filters are dropped; e.g. available {A}, filters {B}, toggle C
        // gives {B, C} ∩ {A, C} = {C}.
        val availableDrinkTypes = _state.value.availableDrinkTypes + type
        val updated = _state.value.drinkFilters.toMutableSet().apply {
            if (contains(type)) remove(type) else add(type)
        }.intersect(availableDrinkTypes)
        // Stored as comma-joined persistence keys, which parseDrinkFilters reads back on the next
        // load.
        updateSettings { it.copy(cookbookDrinkFilters = updated.joinToString(",") { f -> f.persistenceKey }) }
        _state.update { recomputeFiltered(it.copy(drinkFilters = updated)) }
    }

    fun toggleTagFilter(tag: String) {
        val normalized = tag.lowercase()
        val availableTags = _state.value.availableTags.map { it.lowercase() }.toSet() + normalized
        val updated = _state.value.tagFilters.toMutableSet().apply {
            // Matching ignores case: with filters {"Fruity"}, toggling "fruity" removes "Fruity",
            // while a new tag is added in the casing passed in.
            if (map { it.lowercase() }.contains(normalized)) {
                removeAll { it.equals(tag, ignoreCase = true) }
            } else {
                add(tag)
            }
        }.filter { availableTags.contains(it.lowercase()) }.toSet()
        // Stored comma-joined; parseTagFilters splits it back into the set.
        updateSettings { it.copy(cookbookTagFilters = updated.joinToString(",")) }
        _state.update { recomputeFiltered(it.copy(tagFilters = updated)) }
    }

    /**
     * Sort order is left as is, and the cleared search text needs no saving because it is never
     * persisted.
     */
    fun resetFilters() {
        updateSettings {
            it.copy(
                cookbookShowFavoritesOnly = false,
                cookbookDrinkFilters = "",
                cookbookTagFilters = ""
            )
        }
        _state.update {
            recomputeFiltered(
                it.copy(
                    searchText = "",
                    favoritesOnly = false,
                    drinkFilters = emptySet(),
                    tagFilters = emptySet()
                )
            )
        }
    }

    fun toggleFavorite(recipeId: UUID, isFavorite: Boolean) {
        // Optimistic update so the star changes immediately; if the repository write fails, a full
        // reload restores stored values.
        _state.update { state ->
            val updated = state.recipes.map {
                if (it.id == recipeId) it.copy(isFavorite = isFavorite) else it
            }
            recomputeFiltered(state.copy(recipes = updated))
        }
        viewModelScope.launch {
            runCatching { repository.updateRecipeFavorite(recipeId, isFavorite) }
                .onFailure { refreshRecipes() }
        }
    }

    fun exportAll(dest: Uri, onResult: (ImportExportResult) -> Unit) {
        // Captured before launching, so the export covers all loaded recipes, not just the
        // filtered ones.
        val recipes = _state.value.recipes
        viewModelScope.launch { onResult(repository.exportAll(dest, recipes)) }
    }

    fun importPackage(uri: Uri, onResult: (ImportExportResult) -> Unit) {
        viewModelScope.launch {
            val result = repository.importPackage(uri)
            // refreshRecipes starts its own coroutine, so onResult runs before the reloaded list
            // arrives.
            if (result.imported > 0) refreshRecipes()
            onResult(result)
        }
    }

    fun clearError() {
        _state.update { it.copy(errorMessage = null) }
    }

    private suspend fun loadSettings() {
        // A missing stored settings object falls back to defaults.
        appSettings = settingsStore.load() ?: AppSettings()
        val drinkFilters = parseDrinkFilters(appSettings.cookbookDrinkFilters)
        val tagFilters = parseTagFilters(appSettings.cookbookTagFilters)
        _state.update {
            it.copy(
                sortOrder = CookbookSortOrder.fromSettings(appSettings.cookbookSortOrder),
                favoritesOnly = appSettings.cookbookShowFavoritesOnly,
                drinkFilters = drinkFilters,
                tagFilters = tagFilters
            )
        }
    }

    /**
     * Available drink types and tags come only from the loaded recipes, and active filters no
     * recipe matches are dropped from state, while the saved settings keep them.
     */
    private fun applyRecipes(recipes: List<SavedRecipe>) {
        _state.update {
            val drinkTypes = recipes.map { recipe -> recipe.drinkType }.toSet()
            val tags = recipes.flatMap { recipe -> recipe.tags }.toSet()
            val nextDrinkFilters = it.drinkFilters.intersect(drinkTypes)
            val nextTagFilters = it.tagFilters
                .filter { filterTag -> tags.any { tag -> tag.equals(filterTag, ignoreCase = true) } }
                .toSet()

            recomputeFiltered(
                it.copy(
                    recipes = recipes,
                    availableDrinkTypes = drinkTypes,
                    availableTags = tags,
                    drinkFilters = nextDrinkFilters,
                    tagFilters = nextTagFilters,
                    isLoading = false,
                    isRefreshing = false
                )
            )
        }
    }

    private fun recomputeFiltered(state: CookbookUiState): CookbookUiState {
        return state.copy(filteredRecipes = filterRecipes(state.recipes, state))
    }

    /**
     * Criteria combine with AND: search, drink type, tag and favorites narrow the list in turn,
     * and it is then sorted. Within the drink or tag filter a recipe passes if it matches any
     * selected value.
     */
    private fun filterRecipes(recipes: List<SavedRecipe>, state: CookbookUiState): List<SavedRecipe> {
        var result = recipes

        val search = state.searchText.trim()
        // Blank or whitespace-only search text applies no text filter; otherwise product name,
        // roaster, description, tags and taste notes are matched case-insensitively.
        if (search.isNotEmpty()) {
            val query = search.lowercase()
            result = result.filter { recipe ->
                recipe.coffeeProduct.productName.contains(query, ignoreCase = true) ||
                    recipe.coffeeProduct.roasterName.contains(query, ignoreCase = true) ||
                    recipe.coffeeProduct.description?.contains(query, ignoreCase = true) == true ||
                    recipe.tags.any { it.contains(query, ignoreCase = true) } ||
                    recipe.finalTasteNotes?.contains(query, ignoreCase = true) == true
            }
        }

        if (state.drinkFilters.isNotEmpty()) {
            result = result.filter { it.drinkType in state.drinkFilters }
        }

        if (state.tagFilters.isNotEmpty()) {
            result = result.filter { recipe ->
                recipe.tags.any { tag -> state.tagFilters.any { it.equals(tag, ignoreCase = true) } }
            }
        }

        if (state.favoritesOnly) {
            result = result.filter { it.isFavorite }
        }

        // Each order has a tie-breaker: rating ties fall back to newest first, date ties to name,
        // name ties to newest first, and drink type ties to name.
        result = when (state.sortOrder) {
            CookbookSortOrder.RATING -> result.sortedWith(
                compareByDescending<SavedRecipe> { it.starRating }.thenByDescending { createdTimestamp(it) }
            )
            CookbookSortOrder.DATE -> result.sortedWith(
                compareByDescending<SavedRecipe> { createdTimestamp(it) }.thenBy { recipeDisplayName(it) }
            )
            CookbookSortOrder.NAME -> result.sortedWith(
                compareBy<SavedRecipe> { recipeDisplayName(it) }.thenByDescending { createdTimestamp(it) }
            )
            CookbookSortOrder.DRINK_TYPE -> result.sortedWith(
                compareBy<SavedRecipe> { it.drinkType.displayName }.thenBy { recipeDisplayName(it) }
            )
        }

        return result
    }

    private fun createdTimestamp(recipe: SavedRecipe): Long {
        // Dates that TimeUtils cannot turn into millis become Long.MIN_VALUE, so they sort after
        // all dated recipes under the descending date comparisons.
        return TimeUtils.millisFromIsoOrNull(recipe.createdDate) ?: Long.MIN_VALUE
    }

    private fun recipeDisplayName(recipe: SavedRecipe): String {
        // The outer trim removes the separator when a part is blank, e.g. roaster "  " and product
        // "Kenya" give "Kenya".
        return "${recipe.coffeeProduct.roasterName.trim()} ${recipe.coffeeProduct.productName.trim()}".trim()
    }

    private fun parseDrinkFilters(raw: String?): Set<DrinkType> {
        // Null or empty input yields an empty set; blank entries are skipped and keys DrinkType
        // does not recognise are dropped, so " a,,b " is read as a and b.
        return (raw ?: "").split(',')
            .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
            .mapNotNull { DrinkType.fromPersistenceKey(it) }
            .toSet()
    }

    private fun parseTagFilters(raw: String?): Set<String> {
        // Same splitting as parseDrinkFilters, but tags keep their casing and are not checked
        // against any list here.
        return (raw ?: "").split(',')
            .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
            .toSet()
    }

    private fun updateSettings(transform: (AppSettings) -> AppSettings) {
        // The copy is replaced synchronously so a following call builds on this change even before
        // the save coroutine runs.
        val updated = transform(appSettings)
        appSettings = updated
        viewModelScope.launch { settingsStore.save(updated) }
    }

    companion object {
        fun factory(
            repository: TalbeRelRepository,
            settingsStore: AppSettingsStore
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                CookbookViewModel(repository, settingsStore) as T
        }
    }
}
