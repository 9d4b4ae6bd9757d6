/*
 * Five taste dimensions whose persistence keys equal their serial names, so stored keys and JSON
 * names agree.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TasteDimension(val persistenceKey: String) {
    @SerialName("acidity") ACIDITY("acidity"),
    @SerialName("sweetness") SWEETNESS("sweetness"),
    @SerialName("bitterness") BITTERNESS("bitterness"),
    @SerialName("body") BODY("body"),
    @SerialName("balance") BALANCE("balance");

    companion object {
        /**
         * Matching is exact and case-sensitive: "aroma" and "Acidity" both return null.
         */
        fun fromPersistenceKey(value: String): TasteDimension? = values().firstOrNull { it.persistenceKey == value }
    }
}
