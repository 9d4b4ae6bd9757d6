/*
 * Holds one suggested change to a dial-in parameter, which needs a parameter and a direction.
 * Magnitude, target value, rank and id default to null, and the id is serialized under the key
 * adjustmentID.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AdjustmentMagnitude
import com.talberel.domain.enums.DialInParameter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParameterAdjustment(
    val parameter: DialInParameter,
    val direction: AdjustmentDirection,
    val magnitude: AdjustmentMagnitude? = null,
    val targetValue: String? = null,
    val priorityRank: String? = null,
    @SerialName("adjustmentID") val adjustmentId: String? = null,
)
