/*
 * Serializable grind advice: a direction to adjust, how strongly to adjust it, and a free-text
 * note.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.GrindDirection
import com.talberel.domain.enums.GrindIntensity
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input missing any of them still decodes, with direction NONE and
 * SLIGHT intensity.
 */
@Serializable
data class GrindGuidance(
    val suggest: GrindDirection = GrindDirection.NONE,
    val intensity: GrindIntensity = GrindIntensity.SLIGHT,
    val note: String = "",
)
