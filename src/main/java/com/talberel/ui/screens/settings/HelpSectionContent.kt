/*
 * Three text buttons, in the order introduction, privacy policy and support, that only forward
 * taps to the caller. What each one opens is decided by its callback. They are emitted into the
 * parent's layout without a container of their own.
 */
package com.talberel.ui.screens.settings

import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talberel.R

/**
 * Links to the introduction, the privacy policy and support.
 */
@Composable
internal fun HelpSectionContent(
    onShowIntroduction: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenSupportLink: () -> Unit,
) {
    TextButton(onClick = onShowIntroduction) {
        Text(stringResource(R.string.settings_help_show_onboarding))
    }
    TextButton(onClick = onOpenPrivacyPolicy) {
        Text(stringResource(R.string.settings_about_privacy_policy))
    }
    TextButton(onClick = onOpenSupportLink) {
        Text(stringResource(R.string.settings_about_support))
    }
}
