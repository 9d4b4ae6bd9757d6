package com.talberel.ui.screens.settings

import androidx.compose.ui.platform.ClipboardManager

/**
 * Pastes the clipboard text into the API key. An empty clipboard changes nothing.
 */
internal class PasteApiKey(
    private val clipboardManager: ClipboardManager,
    private val onApiKeyChanged: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        clipboardManager.getText()?.text?.let(onApiKeyChanged)
    }
}
