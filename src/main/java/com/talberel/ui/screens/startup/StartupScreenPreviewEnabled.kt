package com.talberel.ui.screens.startup

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * Renders StartupScreen with the continue option and background shown; every callback is a no-op.
 */
@Composable
fun StartupScreenPreviewEnabled() {
    Surface {
        StartupScreen(
            showContinueShot = true,
            backgroundVisible = true,
            onStartShotAnalysis = {},
            onContinueShot = {},
            onOpenCookbook = {},
            onOpenEspressoTutor = {},
            onOpenSettings = {}
        )
    }
}
