/*
 * Summary of a hidden shot keyed by UUID, with separate creation times for the shot and its
 * session.
 */
package com.talberel.data.repository

import java.util.UUID

data class HiddenShotSummary(
    val shotId: UUID,
    val roaster: String,
    val coffee: String,
    val drinkType: String,
    val createdAtMillis: Long,
    val sessionCreatedAtMillis: Long,
)
