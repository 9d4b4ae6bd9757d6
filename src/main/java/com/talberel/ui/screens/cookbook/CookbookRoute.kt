/*
 * Builds the cookbook screen: CookbookRoute joins a CookbookViewModel's state flow, the back stack
 * entry's saved-state keys and two document pickers inside a Scaffold, and CookbookContent lays
 * out the header, search, sort chips, filters and either the recipe cards or an empty state. Every
 * edit goes back through view-model methods such as setSearchText, setSortOrder, the filter
 * toggles and toggleFavorite, so the composables only read CookbookUiState and hold no list state
 * of their own. Import and export results arrive as ImportExportResult through callbacks and are
 * turned into snackbar text here. A semantics helper at the end gives the import, export, reset
 * and back buttons spoken hints.
 */
package com.talberel.ui.screens.cookbook

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import coil.compose.SubcomposeAsyncImage
import com.talberel.R
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.filesystem.ImportExportResult
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.model.SavedRecipe
import com.talberel.ui.navigation.COOKBOOK_SNACKBAR_KEY
import com.talberel.ui.navigation.REFRESH_COOKBOOK_KEY
import com.talberel.ui.theme.TalbeRelTheme
import java.io.File
import kotlinx.coroutines.launch

/**
 * The cookbook list. The view model lives on the Cookbook back stack entry, so the list, search
 * and filters survive a visit to a recipe. Other screens talk to it through that entry's saved
 * state: a "cookbookSnackbar" message is shown once, "refreshCookbook" reloads the recipes.
 *
 * The icon, label, empty-state and placeholder slots are written inline, as in the lambdas of
 * CookbookScreenSingletons.kt: that object cannot be used at run time, since casting a
 * composableLambdaInstance to a receiver function type (columnPlaceholderCup on) fails Kotlin's
 * arity check in its initializer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CookbookRoute(
    navBackStackEntry: NavBackStackEntry,
    repository: TalbeRelRepository,
    onOpenRecipe: (SavedRecipe) -> Unit,
    onBack: () -> Unit,
    onClearNavigation: () -> Unit,
) {
    // The context is needed both to build AppSettingsStore and to resolve snackbar strings inside
    // the picker callbacks.
    val context = LocalContext.current
    // The factory is only used when no CookbookViewModel exists yet for the owner; on later
    // recompositions the existing instance is returned, and the AppSettingsStore built here is not
    // used.
    val viewModel: CookbookViewModel = viewModel(
        factory = CookbookViewModel.factory(repository, AppSettingsStore(context))
    )
    // Because state is a delegated local, lambdas such as onExportAll read the current value when
    // they run, not the value from the moment they were created.
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Snackbars run in this scope rather than in the effects below, so clearing a saved-state key
    // (which restarts its effect) does not cancel the message it just showed.
    val scope = rememberCoroutineScope()
    // Each call starts a new coroutine; SnackbarHostState shows one snackbar at a time, so
    // messages sent close together appear one after another in call order.
    val showMessage: (String) -> Unit = { message -> scope.launch { snackbarHostState.showSnackbar(message) } }

    val savedStateHandle = navBackStackEntry.savedStateHandle
    // The defaults (null and false) mean "nothing pending" when the key has never been set, for
    // example on the first visit.
    val pendingSnackbar by savedStateHandle.getStateFlow<String?>(COOKBOOK_SNACKBAR_KEY, null).collectAsState()
    val refreshRequested by savedStateHandle.getStateFlow(REFRESH_COOKBOOK_KEY, false).collectAsState()
    // Each request is cleared as it is taken, so it is handled once.
    LaunchedEffect(pendingSnackbar) {
        // After the key is cleared, this effect restarts with null and stops here, so the message
        // is not shown twice.
        val message = pendingSnackbar ?: return@LaunchedEffect
        // The key is cleared before the message is shown; if it were cleared after, returning to
        // this entry before the clear would show the same message again.
        savedStateHandle[COOKBOOK_SNACKBAR_KEY] = null
        showMessage(message)
    }
    LaunchedEffect(refreshRequested) {
        // Resetting the key to false restarts this effect, and that second run stops at this check
        // instead of reloading in a loop.
        if (!refreshRequested) return@LaunchedEffect
        savedStateHandle[REFRESH_COOKBOOK_KEY] = false
        viewModel.refreshRecipes()
    }
    // Keyed on the message text: after clearError sets it to null, a later identical error changes
    // the key from null back to that text and is shown again.
    LaunchedEffect(state.errorMessage) {
        val message = state.errorMessage ?: return@LaunchedEffect
        viewModel.clearError()
        showMessage(message)
    }

    // Export writes into a folder the user picks; a cancelled picker (null) does nothing.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // The callback gets the export result; for example, no errors and exported = 3 shows
            // the success string with 3.
            viewModel.exportAll(uri) { result ->
                showMessage(
                    if (result.errors.isEmpty()) {
                        context.getString(R.string.cookbook_snackbar_export_success, result.exported)
                    } else {
                        // Error texts are joined with "; ", so errors ["a", "b"] give "a; b" in
                        // the message.
                        context.getString(R.string.cookbook_snackbar_export_error, result.errors.joinToString("; "))
                    }
                )
            }
        }
    }
    // Import takes a zip archive; RecipeFileStore also accepts a folder URI.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // All wording choices for the result are made in importMessage below.
            viewModel.importPackage(uri) { result -> showMessage(importMessage(context, result)) }
        }
    }

    // Both types are accepted, so the picker also offers a zip archive that its provider labels as
    // generic binary.
    val onImport: () -> Unit = { importLauncher.launch(arrayOf("application/zip", "application/octet-stream")) }
    val onExportAll: () -> Unit = {
        // With nothing to export the picker is not opened.
        if (state.recipes.isEmpty()) {
            showMessage(context.getString(R.string.cookbook_snackbar_no_recipes))
        } else {
            // A null starting location leaves the first folder shown to the picker.
            exportLauncher.launch(null)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.cookbook_header_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                actions = {
                    IconButton(
                        onClick = onImport,
                        modifier = Modifier.clickHint(stringResource(R.string.cookbook_import_accessibility_hint), onImport),
                    ) {
                        Icon(
                            Icons.Outlined.FileDownload,
                            contentDescription = stringResource(R.string.cookbook_import_accessibility_label),
                        )
                    }
                    IconButton(
                        onClick = onExportAll,
                        modifier = Modifier.clickHint(stringResource(R.string.cookbook_export_all_accessibility_hint), onExportAll),
                    ) {
                        Icon(
                            Icons.Outlined.IosShare,
                            contentDescription = stringResource(R.string.cookbook_export_all_accessibility_label),
                        )
                    }
                    IconButton(onClick = onClearNavigation) {
                        Icon(Icons.Outlined.Home, contentDescription = stringResource(R.string.common_home))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { innerPadding ->
        if (state.isLoading) {
            // While loading, the spinner replaces all content, including search and filters, not
            // just the list.
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The inner padding keeps the list from drawing under the top bar and the snackbar
            // host.
            CookbookContent(
                state = state,
                viewModel = viewModel,
                onOpenRecipe = onOpenRecipe,
                onBack = onBack,
                modifier = Modifier.padding(innerPadding),
            )
        }
    }
}

@Composable
private fun CookbookContent(
    state: CookbookUiState,
    viewModel: CookbookViewModel,
    onOpenRecipe: (SavedRecipe) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val spacing = TalbeRelTheme.spacing
    // The header, search field, sort and filter sections are list items too, so they scroll away
    // with the recipes instead of staying pinned.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(spacing.default),
        verticalArrangement = Arrangement.spacedBy(spacing.medium),
    ) {
        item {
            Text(
                text = stringResource(R.string.cookbook_header_description),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        item {
            // The field shows state.searchText, so each keystroke goes through the view model and
            // reaches the screen only after the new state comes back.
            OutlinedTextField(
                value = state.searchText,
                onValueChange = viewModel::setSearchText,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.cookbook_search_placeholder)) },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                singleLine = true,
            )
        }
        item { SortSection(state.sortOrder, viewModel::setSortOrder) }
        item { FilterSection(state, viewModel) }
        // The empty state covers both an empty cookbook and filters that match nothing; the
        // filters above stay reachable so they can be reset.
        if (state.filteredRecipes.isEmpty()) {
            item { EmptyState(onBack) }
        } else {
            item {
                // The first number counts recipes that pass search and filters, the second all
                // loaded recipes, for example 2 of 5.
                Text(
                    text = stringResource(R.string.cookbook_showing_count, state.filteredRecipes.size, state.recipes.size),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Keying by id keeps each card's item identity when a sort change reorders the list;
            // LazyColumn throws if two recipes share an id.
            items(state.filteredRecipes, key = { it.id }) { recipe ->
                RecipeCard(
                    recipe = recipe,
                    onOpen = { onOpenRecipe(recipe) },
                    onToggleFavorite = { viewModel.toggleFavorite(recipe.id, !recipe.isFavorite) },
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SortSection(sortOrder: CookbookSortOrder, onSortOrderChange: (CookbookSortOrder) -> Unit) {
    Column {
        Text(stringResource(R.string.cookbook_sort_label), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips follow the enum's declaration order, and only the chip equal to the current
            // order is selected.
            CookbookSortOrder.entries.forEach { order ->
                FilterChip(
                    selected = order == sortOrder,
                    onClick = { onSortOrderChange(order) },
                    label = { Text(stringResource(order.labelRes())) },
                )
            }
        }
    }
}

/**
 * The when has no else branch, so adding a CookbookSortOrder entry will not compile until it gets
 * a label here.
 */
private fun CookbookSortOrder.labelRes(): Int = when (this) {
    CookbookSortOrder.RATING -> R.string.cookbook_sort_rating
    CookbookSortOrder.DATE -> R.string.cookbook_sort_date
    CookbookSortOrder.NAME -> R.string.cookbook_sort_name
    CookbookSortOrder.DRINK_TYPE -> R.string.cookbook_sort_drink_type
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FilterSection(state: CookbookUiState, viewModel: CookbookViewModel) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(R.string.cookbook_filters_title), style = MaterialTheme.typography.titleSmall)
            // The whole row toggles, so the label is a tap target too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = state.favoritesOnly,
                        role = Role.Switch,
                        onValueChange = viewModel::setFavoritesOnly,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FilterHeading(R.string.cookbook_filter_favorites, R.string.cookbook_filter_favorites_hint, Modifier.weight(1f))
                // A null onCheckedChange makes the switch display-only, so the row's toggleable is
                // the single tap target and the single semantics node.
                Switch(checked = state.favoritesOnly, onCheckedChange = null)
            }
            // Only drink types and tags of loaded recipes are offered.
            if (state.availableDrinkTypes.isNotEmpty()) {
                FilterHeading(R.string.cookbook_filter_drink_type_label, R.string.cookbook_filter_drink_type_helper)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Sorting by ordinal shows drink types in enum order, whatever order
                    // availableDrinkTypes arrives in.
                    state.availableDrinkTypes.sortedBy { it.ordinal }.forEach { type ->
                        FilterChip(
                            selected = type in state.drinkFilters,
                            onClick = { viewModel.toggleDrinkFilter(type) },
                            label = { Text(type.displayName) },
                        )
                    }
                }
            }
            if (state.availableTags.isNotEmpty()) {
                FilterHeading(R.string.cookbook_filter_tags_label, R.string.cookbook_filter_tags_helper)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The sort ignores case, so "apple" and "Berry" are ordered as if both were
                    // lowercase.
                    state.availableTags.sortedBy { it.lowercase() }.forEach { tag ->
                        FilterChip(
                            selected = state.tagFilters.any { it.equals(tag, ignoreCase = true) },
                            onClick = { viewModel.toggleTagFilter(tag) },
                            label = { Text(tag) },
                        )
                    }
                }
            }
            // The reset button stays visible even when neither chip group is shown.
            TextButton(
                onClick = viewModel::resetFilters,
                modifier = Modifier.clickHint(stringResource(R.string.cookbook_filter_reset_hint), viewModel::resetFilters),
            ) {
                Text(stringResource(R.string.cookbook_filter_reset))
            }
        }
    }
}

@Composable
private fun FilterHeading(labelRes: Int, helperRes: Int, modifier: Modifier = Modifier) {
    // The caller's modifier goes on the column so that a weight from the favourites row applies to
    // the whole heading.
    Column(modifier = modifier) {
        Text(stringResource(labelRes), style = MaterialTheme.typography.labelLarge)
        Text(
            text = stringResource(helperRes),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun EmptyState(onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(R.string.cookbook_empty_state_title), style = MaterialTheme.typography.titleMedium)
        Text(
            text = stringResource(R.string.cookbook_empty_state_message),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The empty state's only action leaves the screen; resetting filters stays with the reset
        // button in the filter card above.
        Button(
            onClick = onBack,
            modifier = Modifier.clickHint(stringResource(R.string.cookbook_empty_state_back_button_hint), onBack),
        ) {
            Text(stringResource(R.string.cookbook_empty_state_back_button))
        }
    }
}

@Composable
private fun RecipeCard(recipe: SavedRecipe, onOpen: () -> Unit, onToggleFavorite: () -> Unit) {
    val context = LocalContext.current
    val params = recipe.shotParameters
    // The card's own click opens the recipe, while the favourite IconButton inside handles its tap
    // itself and does not open the card.
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Images sit beside the recipe files (RecipeFileStore); without one the request fails
            // and the error slot shows the placeholder cup.
            SubcomposeAsyncImage(
                model = recipe.imageFilename?.let { File(context.filesDir, "EspressoDialIn/Recipes/$it") },
                contentDescription = null,
                modifier = Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop,
                loading = { PlaceholderCup(modifier = Modifier.fillMaxSize()) },
                error = { PlaceholderCup(modifier = Modifier.fillMaxSize()) },
            )
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(recipe.coffeeProduct.productName, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = "${recipe.coffeeProduct.roasterName} · ${recipe.drinkType.displayName}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The star rating is shown as a number through a format string, not as glyphs as
                // in the shot rows.
                Text(stringResource(R.string.cookbook_recipe_rating, recipe.starRating), style = MaterialTheme.typography.bodySmall)
                Text(
                    text = stringResource(
                        R.string.cookbook_recipe_parameters_format,
                        params.doseIn,
                        params.yieldOut,
                        params.shotTime,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            IconButton(onClick = onToggleFavorite) {
                // The icon and its spoken description change together, so screen readers announce
                // the action a tap will take.
                if (recipe.isFavorite) {
                    Icon(
                        Icons.Filled.Favorite,
                        contentDescription = stringResource(R.string.cookbook_recipe_remove_favorite),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    Icon(
                        Icons.Outlined.FavoriteBorder,
                        contentDescription = stringResource(R.string.cookbook_recipe_mark_favorite),
                    )
                }
            }
        }
    }
}

/** Success needs an import and no error; an import that finds nothing and reports nothing fails plainly. */
private fun importMessage(context: Context, result: ImportExportResult): String = when {
    // Errors take priority over the count: imported = 4 with errors ["bad file"] still shows the
    // error message with "bad file".
    result.errors.isNotEmpty() ->
        context.getString(R.string.cookbook_snackbar_import_error_with_reason, result.errors.joinToString("; "))
    // Only a clean result with at least one recipe reports success, for example imported = 2 gives
    // the success string with 2.
    result.imported > 0 -> context.getString(R.string.cookbook_snackbar_import_success, result.imported)
    else -> context.getString(R.string.cookbook_snackbar_import_error)
}

/** Names what a tap does for screen readers (the hint strings); the action is the control's own. */
private fun Modifier.clickHint(hint: String, action: () -> Unit): Modifier =
    semantics { onClick(label = hint) { action(); true } }
