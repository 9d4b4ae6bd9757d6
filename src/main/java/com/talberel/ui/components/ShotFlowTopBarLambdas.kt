package com.talberel.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the shot flow top bar: the home icon, the restart icon,
 * and a sample top bar on step 1.
 */
internal object ShotFlowTopBarLambdas {
    /**
     * Kept as object values so each composable lambda is created once and shared by every caller.
     */
    val homeIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Home, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
    val startOverIcon: @Composable () -> Unit = { Icon(Icons.Rounded.RestartAlt, contentDescription = null, tint = MaterialTheme.colorScheme.error) }
    /**
     * Only step 1 is filled and steps 2 and 3 enabled; the other flags keep their false defaults,
     * so steps 4 and 5 stay disabled.
     */
    val sampleTopBarOnStep1: @Composable () -> Unit = { ShotFlowTopBar(1, ShotFlowStepState(step1Filled = true, step2Enabled = true, step3Enabled = true), {}, {}) {} }
}
