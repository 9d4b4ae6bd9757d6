package com.talberel.ui.screens.settings

import com.talberel.domain.model.AppSettings

/**
 * State for the SettingsScreen.
 *
 * - [settings]: the [AppSettings] snapshot. Defaults are used for the initial
 *   render before the settings load.
 * - [basketSizeInput]: the local text-field draft of the basket size.
 */
data class SettingsUiState(
  val settings: AppSettings = AppSettings(),
  val isLoading: Boolean = true,
  val apiKeyStatus: ApiKeyStatus = ApiKeyStatus.PENDING,
  val isVerifyingApiKey: Boolean = false,
  val isSyncing: Boolean = false,
  val statusNote: SettingsNote? = null,
  val basketSizeInput: String = "",
)
