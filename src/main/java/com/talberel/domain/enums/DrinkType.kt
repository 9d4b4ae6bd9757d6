package com.talberel.domain.enums

import com.talberel.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * requiresMilk is true for exactly five drinks, and persistenceKey matches the SerialName.
 */
@Serializable
enum class DrinkType(
    val persistenceKey: String,
    val requiresMilk: Boolean
) {
    @SerialName("espresso") ESPRESSO("espresso", false),
    @SerialName("ristretto") RISTRETTO("ristretto", false),
    @SerialName("lungo") LUNGO("lungo", false),
    @SerialName("pureCoffee") PURE_COFFEE("pureCoffee", false),
    @SerialName("cappuccino") CAPPUCCINO("cappuccino", true),
    @SerialName("flatWhite") FLAT_WHITE("flatWhite", true),
    /**
     * Espresso macchiato counts as needing milk, while americano below does not.
     */
    @SerialName("espressoMacchiato") ESPRESSO_MACCHIATO("espressoMacchiato", true),
    @SerialName("latteMacchiato") LATTE_MACCHIATO("latteMacchiato", true),
    @SerialName("americano") AMERICANO("americano", false),
    @SerialName("cafeLatte") CAFE_LATTE("cafeLatte", true);

    /** The string resource that names this drink on screen. */
    fun labelRes(): Int =
        when (this) {
            ESPRESSO -> R.string.drink_espresso
            RISTRETTO -> R.string.drink_ristretto
            LUNGO -> R.string.drink_lungo
            PURE_COFFEE -> R.string.drink_pure_coffee
            CAPPUCCINO -> R.string.drink_cappuccino
            FLAT_WHITE -> R.string.drink_flat_white
            ESPRESSO_MACCHIATO -> R.string.drink_espresso_macchiato
            LATTE_MACCHIATO -> R.string.drink_latte_macchiato
            AMERICANO -> R.string.drink_americano
            CAFE_LATTE -> R.string.drink_cafe_latte
        }

    companion object {
        /**
         * Returns null for any unlisted key, and the match is case-sensitive.
         */
        fun fromPersistenceKey(value: String): DrinkType? =
            values().firstOrNull { it.persistenceKey == value }
    }
}
