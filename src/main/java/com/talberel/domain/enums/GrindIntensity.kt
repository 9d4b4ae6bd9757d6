/*
 * Defines three serializable grind intensities, with JSON names slight, moderate and material.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GrindIntensity {
    @SerialName("slight") SLIGHT,
    @SerialName("moderate") MODERATE,
    @SerialName("material") MATERIAL
}
