/*
 * Hosts the settings screen. It builds a SettingsViewModel over an AppSettingsStore, collects its
 * state and forwards each loaded settings value to onAppSettingsChange. While state.isLoading is
 * true, only a spinner shows. After that the screen is a lazy list of collapsible sections, and
 * one SettingsSectionItem wires their controls to the view model's setters. Flags that exist only
 * in the UI stay in local Compose state: the open section, whether the key is revealed and whether
 * the pre-infusion dialog shows. Export and import go through system document pickers, and the
 * chosen file is handed to the view model.
 */
package com.talberel.ui.screens.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talberel.R
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.domain.model.AppSettings
import com.talberel.ui.theme.TalbeRelTheme

/**
 * The settings screen. Every change is saved by the view model at once and handed to
 * onAppSettingsChange, so the rest of the app follows it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsRoute(
    onBack: () -> Unit,
    onDone: () -> Unit,
    onPreferredCountriesRequested: (onSelected: (List<String>) -> Unit) -> Unit,
    onAppSettingsChange: (AppSettings) -> Unit,
) {
    val context = LocalContext.current
    // viewModel() returns the instance already held for this owner when there is one, so the
    // factory and its store only take effect when the view model is first created.
    val viewModel: SettingsViewModel = viewModel(factory = SettingsViewModel.factory(AppSettingsStore(context)))
    // collectAsState on the view model's flow begins with its current value, so state.isLoading
    // already decides the first frame. Each new state recomposes the screen.
    val state by viewModel.state.collectAsState()
    val spacing = TalbeRelTheme.spacing

    // The defaults shown before loading are not pushed, so they never replace the stored settings.
    LaunchedEffect(state.settings, state.isLoading) {
        // The effect is keyed on both settings and isLoading, so it runs again when either
        // changes. The first push comes when loading ends, and a later push follows each edit. A
        // settings value equal to the previous one does not re-run it.
        if (!state.isLoading) onAppSettingsChange(state.settings)
    }

    // rememberSaveable keeps the open section across configuration changes. Because this holds a
    // single value, at most one section is open at a time. Null means every section is collapsed.
    val expandedSection = rememberSaveable { mutableStateOf<SettingsSection?>(null) }
    // These use plain remember, unlike expandedSection. After a configuration change the key is
    // masked again and the dialog is closed.
    val revealApiKey = remember { mutableStateOf(false) }
    val showPreInfusionInfo = remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current
    val focusManager = LocalFocusManager.current
    // A cancelled picker returns null and changes nothing.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let(viewModel::exportSettings)
    }
    // The import picker offers only JSON files. A cancelled pick yields null, and the same null
    // check drops it.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(viewModel::importSettings)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                actions = {
                    TextButton(onClick = onDone) { Text(stringResource(R.string.common_done)) }
                },
            )
        },
        // The note stays in view wherever the list is scrolled, until the view model clears it.
        bottomBar = {
            state.statusNote?.let { note ->
                Text(
                    stringResource(note.messageRes),
                    modifier = Modifier.fillMaxWidth().padding(spacing.default),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (note.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                )
            }
        },
    ) { innerPadding ->
        // Controls appear only once the stored settings are loaded, so no change is made to the
        // defaults and saved over the file.
        if (state.isLoading) {
            // The spinner fills the area inside the scaffold padding, so it is centred below the
            // top bar.
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The same list supplies the section items, the row count and the keys, so all three
            // agree on order and length.
            val sections = SettingsSection.orderedSections
            // A single SettingsSectionItem bundles the current state, the local UI flags and every
            // callback. It is rebuilt on each recomposition with the latest state, and each list
            // row calls it with its own index.
            val sectionItem = SettingsSectionItem(
                items = sections,
                expandedSection = expandedSection,
                state = state,
                onAppearanceModeChanged = viewModel::setAppearanceMode,
                onDefaultDrinkChanged = viewModel::setDefaultDrinkType,
                onDefaultMilkChanged = viewModel::setDefaultMilkType,
                onMachineTypeChanged = viewModel::setMachineType,
                onBasketSizeChanged = viewModel::setBasketSizeInput,
                onPreInfusionChanged = viewModel::setPreInfusionAllowed,
                onCurrencyChanged = viewModel::setCurrency,
                onOpenPreferredCountries = { onPreferredCountriesRequested(viewModel::setPreferredCountries) },
                showPreInfusionInfo = showPreInfusionInfo,
                onExportSettings = { exportLauncher.launch("AppSettings.json") },
                onImportSettings = { importLauncher.launch(arrayOf("application/json")) },
                revealApiKey = revealApiKey,
                onOpenAIModelChanged = viewModel::setOpenAIModel,
                onAnalysisModeChanged = viewModel::setAnalysisMode,
                onApiKeyChanged = viewModel::setApiKey,
                // The app has no support page, privacy page or introduction to open.
                onOpenSupportLink = { },
                onShowIntroduction = { },
                onOpenPrivacyPolicy = { },
                clipboardManager = clipboardManager,
                focusManager = focusManager,
                onVerifyApiKey = viewModel::verifyApiKey,
            )
            // The list shows a fixed header item first, then one item per section. Spacing comes
            // from the theme, and the scaffold padding keeps the rows clear of the top and bottom
            // bars.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                contentPadding = PaddingValues(spacing.default),
                verticalArrangement = Arrangement.spacedBy(spacing.medium),
            ) {
                // The header is a separate item ahead of the sections, so it scrolls away with the
                // list.
                item {
                    Column {
                        Text(stringResource(R.string.settings_header_title), style = MaterialTheme.typography.headlineSmall)
                        Text(
                            stringResource(R.string.settings_header_description),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // The key lambda maps each section to its name. LazyColumn requires keys to be
                // unique, so no two sections in orderedSections may share a name. The keys let
                // each row keep its identity if the order changes.
                items(
                    count = sections.size,
                    key = ItemKeyAt({ section -> section.name }, sections),
                    contentType = ItemContentTypeAt(NoContentType, sections),
                ) { index ->
                    with(sectionItem) { invoke(index) }
                }
            }
        }
    }

    // The dialog depends only on showPreInfusionInfo. Both the OK button and a dismissal outside
    // the dialog set it to false, which removes the dialog on the next recomposition.
    if (showPreInfusionInfo.value) {
        AlertDialog(
            onDismissRequest = { showPreInfusionInfo.value = false },
            confirmButton = {
                TextButton(onClick = { showPreInfusionInfo.value = false }) { Text(stringResource(R.string.common_ok)) }
            },
            title = { Text(stringResource(R.string.shot_parameters_pre_infusion_alert_title)) },
            text = { Text(stringResource(R.string.shot_parameters_pre_infusion_info_text)) },
        )
    }
}
