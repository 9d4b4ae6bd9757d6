package com.talberel.ui.screens.startup

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * Renders StartupScreen with the continue option and background hidden; every callback is a no-op.
 */
@Composable
fun StartupScreenPreviewDisabled() {
    Surface {
        StartupScreen(
            showContinueShot = false,
            backgroundVisible = false,
            onStartShotAnalysis = {},
            onContinueShot = {},
            onOpenCookbook = {},
            onOpenEspressoTutor = {},
            onOpenSettings = {}
        )
    }
}
