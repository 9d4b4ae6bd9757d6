/*
 * Five roast levels ordered from lightest to darkest, serialized under hyphenated names such as
 * "Medium-Light".
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RoastLevel(val displayName: String) {
    @SerialName("Light") LIGHT("Light"),
    @SerialName("Medium-Light") MEDIUM_LIGHT("Medium-Light"),
    @SerialName("Medium") MEDIUM("Medium"),
    @SerialName("Medium-Dark") MEDIUM_DARK("Medium-Dark"),
    @SerialName("Dark") DARK("Dark")
}
