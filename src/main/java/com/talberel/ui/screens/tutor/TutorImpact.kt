package com.talberel.ui.screens.tutor

/**
 * Signed effect of a tutor (tweak or roast) on a single dimension.
 */
data class TutorImpact(
    val dimension: TutorDimension,
    val delta: Int
)
