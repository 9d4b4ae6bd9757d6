/*
 * Defines one serializable machine class, with JSON name portafilter.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MachineClass {
    @SerialName("portafilter") PORTAFILTER
}
