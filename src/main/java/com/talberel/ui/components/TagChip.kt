package com.talberel.ui.components

import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Displays a tag label as a disabled assist chip. */
@Composable
fun TagChip(label: String) {
    // enabled = false with a no-op onClick makes the chip display-only; the border gets the same
    // disabled state.
    AssistChip(
        onClick = {},
        label = { Text(label) },
        enabled = false,
        border = AssistChipDefaults.assistChipBorder(enabled = false),
    )
}
