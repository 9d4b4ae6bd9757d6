/*
 * Records one dial-in session for a coffee product as a serializable value, holding its drink
 * type, shot entries, creation and finalization timestamps, and notes.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.DrinkType
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The id and createdDate defaults are evaluated on each construction without them, and the UUIDs
 * serialize only through a contextual serializer in the serializers module.
 */
@Serializable
data class DialInSession(
    @Contextual val id: UUID = UUID.randomUUID(),
    @Contextual val coffeeProductId: UUID, // Links to CoffeeProduct
    val drinkType: DrinkType = DrinkType.ESPRESSO,
    val shotEntries: List<ShotEntry> = emptyList(),
    val createdDate: String = Instant.now().toString(),
    val finalizedDate: String? = null,
    val notes: String? = null
)
