/*
 * Defines two serializable machine types, with JSON names portafilter and capsule.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MachineType {
    @SerialName("portafilter") PORTAFILTER,
    @SerialName("capsule") CAPSULE
}
