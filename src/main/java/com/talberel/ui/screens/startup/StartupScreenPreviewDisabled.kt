package com.talberel.ui.screens.startup

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * Renders StartupScreen with welcome and actions hidden; every callback is a no-op.
 */
@Composable
fun StartupScreenPreviewDisabled() {
    Surface {
        StartupScreen(
            showWelcome = false,
            showActions = false,
            onGetStarted = {},
            onSignIn = {},
            onSkip = {},
            onLearnMore = {},
            onBack = {}
        )
    }
}
