/*
 * Shows a settings screen where the user picks and orders preferred countries from a searchable
 * list. The selection is owned by the caller: every edit copies `selectedCountries`, changes the
 * copy and hands it to `onSelectionChanged`, so the screen changes only once the caller passes the
 * new list back in. Only the search text is held locally, and it narrows the "all countries" card
 * but never the "selected" card. The selected card reorders and removes by index or name, and the
 * all-countries card appends through a toggle.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Stateless about the selection: it reads `selectedCountries` on each recomposition and reports
 * edits through `onSelectionChanged` without storing them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PreferredCountriesScreen(
    selectedCountries: List<String>,
    allCountries: List<String>,
    onSelectionChanged: (List<String>) -> Unit,
    onBack: () -> Unit,
    onHome: () -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    // `rememberSaveable` keeps the typed query across configuration changes such as rotation, and
    // it starts empty.
    var searchQuery by rememberSaveable { mutableStateOf("") }

    // Recomputed only when the query or the source list changes. A blank query, including one of
    // only spaces, shows everything. Otherwise the match is a case-insensitive substring test, so
    // "co" against the preview list keeps only "Colombia".
    val filteredCountries = remember(searchQuery, allCountries) {
        if (searchQuery.isBlank()) allCountries
        else allCountries.filter { it.contains(searchQuery, ignoreCase = true) }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.preferred_countries_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = onHome) {
                        Icon(Icons.Filled.Home, contentDescription = "Home")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(),
            )
        },
    ) { innerPadding ->
        val onMoveUp = { index: Int ->
            if (index > 0) {
                // Swaps the row with the one above it. With [Ethiopia, Colombia] and index 1,
                // `removeAt(1)` takes Colombia and `add(0, …)` gives [Colombia, Ethiopia]. Index 0
                // is ignored, so no callback fires.
                val mutable = selectedCountries.toMutableList()
                val item = mutable.removeAt(index)
                mutable.add(index - 1, item)
                onSelectionChanged(mutable)
            }
        }
        // Mirror of `onMoveUp`. With [Ethiopia, Colombia] and index 0 the result is [Colombia,
        // Ethiopia]. On an empty list `lastIndex` is -1, so no index passes the guard.
        val onMoveDown = { index: Int ->
            if (index < selectedCountries.lastIndex) {
                val mutable = selectedCountries.toMutableList()
                val item = mutable.removeAt(index)
                mutable.add(index + 1, item)
                onSelectionChanged(mutable)
            }
        }
        // `remove` drops the first equal entry by value. If the name is absent, the caller still
        // receives an unchanged copy.
        val onRemove = { country: String ->
            val mutable = selectedCountries.toMutableList()
            mutable.remove(country)
            onSelectionChanged(mutable)
        }
        // Appends at the end when absent and removes when present. Its only caller here is the Add
        // button, which is disabled for selected names, so in practice it only appends.
        val onToggle = { country: String ->
            val mutable = selectedCountries.toMutableList()
            if (mutable.contains(country)) mutable.remove(country) else mutable.add(country)
            onSelectionChanged(mutable)
        }

        // `innerPadding` is applied before the scroll, so content stays clear of the top bar. The
        // later padding sits inside the scroll and moves with the content. Both lists are plain
        // loops in this scrolling column, so every row is composed at once.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.default, vertical = spacing.medium),
            verticalArrangement = Arrangement.spacedBy(spacing.default),
        ) {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.preferred_countries_search_hint)) },
                singleLine = true,
            )

            // Gets the unfiltered selection, so indices passed to the move callbacks match
            // positions in `selectedCountries`.
            SelectedCountriesSection(
                countries = selectedCountries,
                onMoveUp = onMoveUp,
                onMoveDown = onMoveDown,
                onRemove = onRemove,
            )

            // The set gives constant-time membership checks per row. It is rebuilt on every
            // recomposition of this block.
            AllCountriesSection(
                countries = filteredCountries,
                selected = selectedCountries.toSet(),
                onToggle = onToggle,
            )
        }
    }
}

/**
 * Lists the chosen countries in their stored order, with per-row move and remove controls.
 */
@Composable
private fun SelectedCountriesSection(
    countries: List<String>,
    onMoveUp: (Int) -> Unit,
    onMoveDown: (Int) -> Unit,
    onRemove: (String) -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(spacing.card),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            Text(
                text = stringResource(R.string.preferred_countries_selected_header),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )

            // An empty selection shows a hint line instead of rows.
            if (countries.isEmpty()) {
                Text(
                    text = stringResource(R.string.preferred_countries_selected_empty),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                countries.forEachIndexed { index, country ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = country,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.weight(1f),
                        )
                        // Disabled on the first row, matching the `index > 0` guard in `onMoveUp`.
                        IconButton(
                            onClick = { onMoveUp(index) },
                            enabled = index > 0,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.ArrowUpward,
                                contentDescription = "Move up",
                            )
                        }
                        // Disabled on the last row. With a single entry, both arrows are disabled.
                        IconButton(
                            onClick = { onMoveDown(index) },
                            enabled = index < countries.lastIndex,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.ArrowDownward,
                                contentDescription = "Move down",
                            )
                        }
                        // Removal is by name, not index, so with duplicate names the first
                        // occurrence goes.
                        IconButton(onClick = { onRemove(country) }) {
                            Icon(
                                imageVector = Icons.Filled.Delete,
                                contentDescription = "Remove",
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lists the search-filtered countries, each with a button that adds it to the selection.
 */
@Composable
private fun AllCountriesSection(
    countries: List<String>,
    selected: Set<String>,
    onToggle: (String) -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(spacing.card),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            // The count passed to the header is the filtered size, not the full list size.
            Text(
                text = stringResource(R.string.preferred_countries_all_header, countries.size),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )

            Column(verticalArrangement = Arrangement.spacedBy(spacing.tight)) {
                countries.forEach { country ->
                    val isSelected = selected.contains(country)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = country,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.weight(1f),
                        )
                        // Once a country is selected, the button is disabled and its label
                        // switches to the "added" text. Removing it again is only possible from
                        // the selected card.
                        Button(
                            onClick = { onToggle(country) },
                            enabled = !isSelected,
                        ) {
                            Text(
                                if (isSelected) stringResource(R.string.preferred_countries_added)
                                else stringResource(R.string.preferred_countries_add)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the screen with two of three countries selected, so Brazil shows an enabled Add button.
 * The callbacks do nothing, so taps never change the preview.
 */
@Preview(showBackground = true)
@Composable
private fun PreferredCountriesPreview() {
    TalbeRelTheme {
        PreferredCountriesScreen(
            selectedCountries = listOf("Ethiopia", "Colombia"),
            allCountries = listOf("Ethiopia", "Colombia", "Brazil"),
            onSelectionChanged = {},
            onBack = {},
            onHome = {},
        )
    }
}
