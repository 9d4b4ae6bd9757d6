/*
 * Renders a titled, single-choice chip picker for a settings section. Each option gets one chip,
 * in list order, labelled by the string resource that labelRes returns for it. The row wraps onto
 * new lines when the chips don't fit the width.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talberel.ui.theme.TalbeRelTheme

/**
 * A titled row of chips, one per option, with the selected option highlighted.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> SettingsChoiceChips(
    title: String,
    options: List<T>,
    selected: T?,
    labelRes: (T) -> Int,
    onSelected: (T) -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    Column(verticalArrangement = Arrangement.spacedBy(spacing.extraTight)) {
        Text(title, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(spacing.tight)) {
            // An option is selected only when it equals selected, so a null selected, or one not
            // in options, leaves every chip unselected. A tap only reports the option; the
            // highlight moves once the caller passes that option back as selected.
            options.forEach { option ->
                FilterChip(
                    selected = option == selected,
                    onClick = { onSelected(option) },
                    label = { Text(stringResource(labelRes(option))) },
                )
            }
        }
    }
}
