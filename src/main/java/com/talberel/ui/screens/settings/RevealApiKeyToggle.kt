package com.talberel.ui.screens.settings

import androidx.compose.runtime.MutableState

/**
 * Switches the API key field between masked and plain text.
 */
internal class RevealApiKeyToggle(
    private val revealApiKey: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        revealApiKey.value = !revealApiKey.value
    }
}
