/*
 * Lists eight serializable milk types and maps each one to the string resource that names it on
 * screen.
 */
package com.talberel.domain.enums

import com.talberel.R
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
     * The JSON name is lactoseFreeCow, but the label resource is milk_lactose_free, so the
     * resource name cannot be built from the serial name.
     */
    @SerialName("lactoseFreeCow") LACTOSE_FREE_COW,
    @SerialName("other") OTHER;

    /** The string resource that names this milk on screen. */
    fun labelRes(): Int =
        when (this) {
            // The when has no else branch, so any new milk constant needs its own label here or
            // the build fails.
            COW -> R.string.milk_cow
            OAT -> R.string.milk_oat
            SOY -> R.string.milk_soy
            ALMOND -> R.string.milk_almond
            COCONUT -> R.string.milk_coconut
            RICE -> R.string.milk_rice
            LACTOSE_FREE_COW -> R.string.milk_lactose_free
            OTHER -> R.string.milk_other
        }
}
