package com.talberel.ui.screens.shotflow.setup

/**
 * Represents whether the coffee being entered is a single origin or a blend of
 * multiple bean components.
 */
enum class BeanCompositionModeState {
    SINGLE_ORIGIN,
    BLEND,
}
