/*
 * Renders a read-only tag: the chip is disabled, so it takes no clicks and draws with its disabled
 * color and border slots.
 */
package com.talberel.ui.components

import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Displays a tag label as a disabled assist chip; unspecified colors keep the chip defaults. */
@Composable
fun TagChip(
    text: String,
    backgroundColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
) {
    // Colors go into the disabled slots because enabled is false, so the enabled color slots would
    // never be used here.
    AssistChip(
        onClick = {},
        label = { Text(text) },
        enabled = false,
        colors = AssistChipDefaults.assistChipColors(
            disabledContainerColor = backgroundColor,
            disabledLabelColor = contentColor,
        ),
        border = AssistChipDefaults.assistChipBorder(enabled = false),
    )
}
