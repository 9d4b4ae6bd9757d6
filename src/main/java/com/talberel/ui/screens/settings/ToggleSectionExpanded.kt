package com.talberel.ui.screens.settings

import androidx.compose.runtime.MutableState

/**
 * Opens the section, or closes it when it is already the open one.
 */
internal class ToggleSectionExpanded(
    private val section: SettingsSection,
    private val expandedSection: MutableState<SettingsSection?>,
) : () -> Unit {
    override fun invoke() {
        expandedSection.value = if (expandedSection.value == section) null else section
    }
}
