package com.talberel.ui.navigation

import androidx.compose.runtime.MutableState
import com.talberel.ui.components.ShotFlowStepState

/**
 * Sets only coffeeSetupDone; copy keeps every other step flag unchanged.
 */
internal fun markShotFlowStepDone(shotFlowState: MutableState<ShotFlowStepState>) {
  val state = shotFlowState.value
  shotFlowState.value =
    state.copy(coffeeSetupDone = true)
}
