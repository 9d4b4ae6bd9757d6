/*
 * Immutable value with one shot's id, timestamp, coffee, machine, brew numbers and star rating;
 * only the pre-infusion time may be null.
 */
package com.talberel.data.repository

data class ContinueShot(
    val id: String,
    val timestampMillis: Long,
    val roaster: String,
    val coffee: String,
    val drinkTypeRaw: String,
    val machineClass: String,
    val doseIn: Double,
    val yieldOut: Double,
    val shotTime: Double,
    val brewTemp: Double,
    val preInfusionSeconds: Double?,
    val starRating: Int,
)
