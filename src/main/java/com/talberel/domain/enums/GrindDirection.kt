/*
 * Defines three serializable grind directions, with JSON names none, finer and coarser.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GrindDirection {
    @SerialName("none") NONE,
    @SerialName("finer") FINER,
    @SerialName("coarser") COARSER
}
