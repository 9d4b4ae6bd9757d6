package com.talberel.domain.model

import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDeltaSerializer
import com.talberel.domain.enums.TasteDimension
import kotlinx.serialization.Serializable

/**
 * A taste delta selection: one dimension + one direction, stored together.
 */
@Serializable
data class TasteChoice(
    val dimension: TasteDimension,
    @Serializable(with = TasteDeltaSerializer::class) val delta: TasteDelta
)
