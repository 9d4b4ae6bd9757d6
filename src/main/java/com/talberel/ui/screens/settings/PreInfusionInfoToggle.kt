package com.talberel.ui.screens.settings

import androidx.compose.runtime.MutableState

/**
 * Shows the pre-infusion info when hidden and hides it when shown.
 */
internal class PreInfusionInfoToggle(
    private val showPreInfusionInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPreInfusionInfo.value = !showPreInfusionInfo.value
    }
}
