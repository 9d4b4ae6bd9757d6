package com.talberel.ui.components

/**
 * Immutable UI snapshot for the shared `ShotFlowTopBar` (step filled/enabled).
 */
data class ShotFlowStepState(
    val step1Filled: Boolean = false,
    val step2Filled: Boolean = false,
    val step3Filled: Boolean = false,
    val step4Filled: Boolean = false,
    val step5Filled: Boolean = false,
    val step2Enabled: Boolean = false,
    val step3Enabled: Boolean = false,
    val step4Enabled: Boolean = false,
    val step5Enabled: Boolean = false,
) {
    /** True when the given step is filled; false for unknown steps. */
    fun isFilled(step: Int): Boolean =
        when (step) {
            // Steps outside 1 to 5, including zero and negatives, report not filled instead of
            // throwing.
            1 -> step1Filled
            2 -> step2Filled
            3 -> step3Filled
            4 -> step4Filled
            5 -> step5Filled
            else -> false
        }

    /** True when the given step is enabled. Step 1 is always enabled. */
    fun isEnabled(step: Int): Boolean =
        when (step) {
            // Step 1 has no flag, so it stays enabled even when every flag is false.
            1 -> true
            2 -> step2Enabled
            3 -> step3Enabled
            4 -> step4Enabled
            5 -> step5Enabled
            else -> false
        }
}
