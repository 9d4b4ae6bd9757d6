/*
 * Holds one coffee product as a kotlinx.serialization record; the UUID id uses a contextual
 * serializer, and both date fields stay plain Strings in Kotlin but are encoded through custom
 * serializers.
 */
package com.talberel.domain.model

import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.serialization.LegacyInstantStringNullableSerializer
import com.talberel.domain.serialization.LegacyInstantStringSerializer
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class CoffeeProduct(
    @Contextual
    val id: UUID? = null,
    val roasterName: String,
    val productName: String,
    val website: String? = null,
    val description: String? = null,
    val roasterTasteTags: List<String> = emptyList(),
    val beanComposition: List<BeanComponent> = emptyList(),
    val roastLevel: RoastLevel = RoastLevel.MEDIUM,
    @Serializable(with = LegacyInstantStringSerializer::class)
    val createdDate: String,
    val pricePerKgCents: Int? = null,
    val rawPriceCents: Int? = null,
    val packageSizeGrams: Int? = null,                    // Package weight in grams
    @Serializable(with = LegacyInstantStringNullableSerializer::class)
    val lastUsed: String? = null,
    val isFavorite: Boolean = false
)
