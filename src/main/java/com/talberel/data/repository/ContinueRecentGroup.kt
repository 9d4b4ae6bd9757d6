/*
 * Holds a list of ContinueShot rows under one UUID, roaster, coffee and drink type.
 */
package com.talberel.data.repository

import java.util.UUID

data class ContinueRecentGroup(
    val id: UUID,
    val roaster: String,
    val coffee: String,
    val drinkTypeRaw: String,
    val latestTimestampMillis: Long,
    val rows: List<ContinueShot>,
)
