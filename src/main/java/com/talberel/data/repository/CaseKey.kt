/*
 * Keys a case by optional product id, roaster, coffee and drink; equality compares all four.
 */
package com.talberel.data.repository

import java.util.UUID

data class CaseKey(
    val productId: UUID?,
    val roaster: String,
    val coffee: String,
    val drink: String,
)
