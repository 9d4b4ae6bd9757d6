/*
 * Lists five serializable dial-in parameters, each with a persistence key that equals its JSON
 * name.
 */
package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DialInParameter(val persistenceKey: String) {
    @SerialName("brewTemperature") BREW_TEMPERATURE("brewTemperature"),
    @SerialName("doseIn") DOSE_IN("doseIn"),
    @SerialName("yieldOut") YIELD_OUT("yieldOut"),
    @SerialName("shotTime") SHOT_TIME("shotTime"),
    @SerialName("preInfusion") PRE_INFUSION("preInfusion");

    companion object {
        /**
         * Scans every constant for an exact, case-sensitive key match and returns null for an
         * unknown key instead of throwing as valueOf would.
         */
        fun fromPersistenceKey(value: String): DialInParameter? =
            values().firstOrNull { it.persistenceKey == value }
    }
}
