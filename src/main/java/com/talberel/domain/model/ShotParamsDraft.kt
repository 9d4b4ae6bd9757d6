package com.talberel.domain.model

import kotlinx.serialization.Serializable

/**
 * Editable shot parameters. [grindSetting] is optional and defaults to an empty string.
 */
@Serializable
data class ShotParamsDraft(
    val temperature: Double,
    val dose: Double,
    val `yield`: Double,
    val time: Double,
    val preInfusionEnabled: Boolean,
    val preInfusionTime: Double,
    val grindSetting: String = ""
)
