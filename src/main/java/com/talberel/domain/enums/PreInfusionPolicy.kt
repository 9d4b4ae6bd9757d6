/*
 * Serializable two-value policy, encoded as the lowercase strings "allowed" and "disabled".
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PreInfusionPolicy {
    @SerialName("allowed") ALLOWED,
    @SerialName("disabled") DISABLED
}
