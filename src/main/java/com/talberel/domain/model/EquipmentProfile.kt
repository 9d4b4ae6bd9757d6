/*
 * Serializable value describing a brewing machine, defaulting to a portafilter with no basket
 * size.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.MachineType
import kotlinx.serialization.Serializable

/**
 * A null basket size means none was given; with kotlinx.serialization, fields with defaults may be
 * omitted from input.
 */
@Serializable
data class EquipmentProfile(
    val machine: MachineType = MachineType.PORTAFILTER,
    val basketSizeGrams: Double? = null,
)
