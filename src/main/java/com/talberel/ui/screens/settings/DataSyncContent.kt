/*
 * Two full-width outlined buttons that hand settings export and import to the caller's callbacks.
 * Both are disabled while state.isLoading is true, so neither can be tapped until that flag
 * clears. Picking the file is left to the callbacks.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R

/**
 * Export to and import from a settings file the user picks.
 */
@Composable
internal fun DataSyncContent(
    state: SettingsUiState,
    onExportSettings: () -> Unit,
    onImportSettings: () -> Unit,
) {
    OutlinedButton(onClick = onExportSettings, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.settings_icloud_sync_upload_settings))
    }
    OutlinedButton(onClick = onImportSettings, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.settings_icloud_sync_download_settings))
    }
}
