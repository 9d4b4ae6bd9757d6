/*
 * Defines three serializable analysis modes, with JSON names auto, aiOnly and offlineOnly.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AnalysisMode {
    @SerialName("auto") AUTO,
    @SerialName("aiOnly") AI_ONLY,
    @SerialName("offlineOnly") OFFLINE_ONLY
}
