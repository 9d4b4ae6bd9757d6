package com.talberel.ui.screens.settings

import androidx.annotation.StringRes

/** String-resource-keyed message + whether it reports an error. */
data class SettingsNote(
  @StringRes val messageRes: Int,
  val isError: Boolean,
)
