package com.talberel.ui.screens.startup

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * Renders StartupScreen with welcome and actions shown; every callback is a no-op.
 */
@Composable
fun StartupScreenPreviewEnabled() {
    Surface {
        StartupScreen(
            showWelcome = true,
            showActions = true,
            onGetStarted = {},
            onSignIn = {},
            onSkip = {},
            onLearnMore = {},
            onBack = {}
        )
    }
}
