package com.talberel.ui.navigation

import androidx.compose.runtime.MutableState
import com.talberel.ui.components.ShotFlowStepState

/**
 * Marks step 1 (coffee setup) filled; copy keeps every other step flag unchanged.
 */
internal fun markShotFlowStepDone(shotFlowState: MutableState<ShotFlowStepState>) {
  val state = shotFlowState.value
  shotFlowState.value =
    state.copy(step1Filled = true)
}
