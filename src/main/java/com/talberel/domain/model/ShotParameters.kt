package com.talberel.domain.model

import kotlinx.serialization.Serializable

/**
 * Shot timing and measurement data.
 *
 * preInfusionUsed is tri-state:
 * - null = not indicated
 * - true = used pre-infusion
 * - false = did not use pre-infusion
 *
 * preInfusionSeconds is null when no pre-infusion timing was given.
 */
@Serializable
data class ShotParameters(
    val brewTemperature: Double,
    val doseIn: Double,
    val yieldOut: Double,
    val shotTime: Double,
    val preInfusionUsed: Boolean? = null,
    val preInfusionSeconds: Double? = null,
    /**
     * Grind setting as free text.
     * Empty string indicates no grind setting was recorded.
     */
    val grindSettingText: String = "",
    val tasteNotes: String? = null
)
