/*
 * Converts a numeric taste slider reading into a three-level taste choice for the same dimension.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension

import kotlinx.serialization.Serializable

@Serializable
internal data class LegacyTasteSlider(val dimension: TasteDimension, val value: Double) {
    fun toTasteChoice(): TasteChoice {
        // Both bounds are inclusive, so 2.0 maps to too little, 4.0 to too much, and 3.5 to
        // balanced.
        val delta = when {
            value <= 2.0 -> TasteDelta.TOO_LITTLE
            value >= 4.0 -> TasteDelta.TOO_MUCH
            else -> TasteDelta.BALANCED
        }
        return TasteChoice(dimension, delta)
    }
}
