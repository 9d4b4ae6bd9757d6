/*
 * Four serializable priority levels, encoded as lowercase strings; declaration order runs from LOW
 * up to CRITICAL.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Priority { @SerialName("low") LOW, @SerialName("medium") MEDIUM, @SerialName("high") HIGH, @SerialName("critical") CRITICAL }
