/*
 * Three-valued delta that TasteDeltaSerializer encodes as the integer -1, 0 or 1.
 */
package com.talberel.domain.enums

import kotlinx.serialization.Serializable

@Serializable(with = TasteDeltaSerializer::class)
enum class TasteDelta(val rawValue: Int) {
    TOO_LITTLE(-1),
    BALANCED(0),
    TOO_MUCH(1);

    companion object {
        /**
         * Any unmatched raw value, such as 2, becomes BALANCED instead of an error.
         */
        fun fromRaw(raw: Int) = values().firstOrNull { it.rawValue == raw } ?: BALANCED
    }
}
