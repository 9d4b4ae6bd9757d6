/*
 * Serializable record of one taste choice: a dimension key and an integer delta.
 */
package com.talberel.util

import kotlinx.serialization.Serializable

@Serializable
internal data class TasteChoicePayload(
    val dimension: String,
    val delta: Int
)
