/*
 * Immutable session record compared by value; notes, finalizedAtMillis and pricePerKgCents may be
 * null, unlike the other fields.
 */
package com.talberel.data.db.entity

data class SessionEntity(
    val id: String,
    val coffeeRoaster: String,
    val coffeeName: String,
    val roastLevel: String,
    val drinkType: String,
    val machineClass: String,
    val notes: String?,
    val createdAtMillis: Long,
    val finalizedAtMillis: Long?,
    val pricePerKgCents: Int?
)
