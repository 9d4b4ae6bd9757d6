/*
 * Defines three serializable adjustment directions, written to JSON as increase, decrease and
 * maintain.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AdjustmentDirection {
    @SerialName("increase") INCREASE,
    @SerialName("decrease") DECREASE,
    @SerialName("maintain") MAINTAIN
}
