/*
 * Defines three serializable appearance modes, with JSON names system, light and dark.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AppearanceMode {
    @SerialName("system") SYSTEM,
    @SerialName("light") LIGHT,
    @SerialName("dark") DARK
}
