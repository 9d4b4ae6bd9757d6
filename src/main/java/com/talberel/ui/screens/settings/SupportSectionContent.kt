/*
 * Emits the support note and a button that calls onOpenSupportLink. It has no layout of its own,
 * so the caller's container places and spaces the two.
 */
package com.talberel.ui.screens.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talberel.R

/**
 * A short note and the link for supporting the app.
 */
@Composable
internal fun SupportSectionContent(
    onOpenSupportLink: () -> Unit,
) {
    Text(stringResource(R.string.settings_support_copy), style = MaterialTheme.typography.bodyMedium)
    OutlinedButton(onClick = onOpenSupportLink) {
        Text(stringResource(R.string.settings_coffee_link))
    }
}
