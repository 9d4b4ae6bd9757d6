package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized as lowercase names; an unknown name fails decoding instead of defaulting.
 */
@Serializable
enum class SessionOrigin {
    @SerialName("fresh") FRESH,
    @SerialName("continued") CONTINUED,
    @SerialName("resumed") RESUMED
}
