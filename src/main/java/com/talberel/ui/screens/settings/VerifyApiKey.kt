package com.talberel.ui.screens.settings

import androidx.compose.ui.focus.FocusManager

/**
 * Closes the keyboard by clearing focus, then verifies the key.
 */
internal class VerifyApiKey(
    private val focusManager: FocusManager,
    private val onVerifyApiKey: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        onVerifyApiKey()
    }
}
