package com.talberel.domain.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MilkType {
    @SerialName("cow") COW,
    @SerialName("oat") OAT,
    @SerialName("soy") SOY,
    @SerialName("almond") ALMOND,
    @SerialName("coconut") COCONUT,
    @SerialName("rice") RICE,
    /**
     * Encoded as the single camelCase string "lactoseFreeCow", which is separate from COW.
     */
    @SerialName("lactoseFreeCow") LACTOSE_FREE_COW,
    @SerialName("other") OTHER
}
