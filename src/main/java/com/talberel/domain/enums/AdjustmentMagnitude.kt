/*
 * Defines three serializable adjustment magnitudes, written to JSON as minor, moderate and
 * significant.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AdjustmentMagnitude {
    @SerialName("minor") MINOR,
    @SerialName("moderate") MODERATE,
    @SerialName("significant") SIGNIFICANT
}
