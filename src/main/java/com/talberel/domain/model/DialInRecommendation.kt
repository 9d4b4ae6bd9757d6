/*
 * Carries one dial-in recommendation as a serializable record: only the summary is required, while
 * adjustments, kept parameters, priority, grind guidance and rationales have defaults.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.Priority
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from input being decoded.
 */
@Serializable
data class DialInRecommendation(
    val summary: String,
    val adjustments: List<ParameterAdjustment> = emptyList(),
    val nextStepPriority: Priority = Priority.MEDIUM,
    val kept: List<DialInParameter> = emptyList(),
    val grindGuidance: GrindGuidance? = null,
    val rationales: List<String>? = null,
)
