/*
 * Holds one stored shot record: brew temperature, dose, yield, time, rating, tags and optional AI
 * results, tied to a session through sessionId.
 */
package com.talberel.data.db.entity

/**
 * Being a data class, equality and copy() go by every field, and nullable fields such as
 * preInfSeconds or aiSummary may stay null.
 */
data class ShotEntity(
    val id: String,
    val sessionId: String,
    val brewTemp: Double,
    val doseIn: Double,
    val yieldOut: Double,
    val shotTime: Double,
    val preInfUsed: Boolean?,
    val preInfSeconds: Double?,
    val tasteNotes: String?,
    val starRating: Int,
    val tasteChoicesJson: String,
    val tagsJson: String,
    val usedAi: Boolean,
    val aiSummary: String?,
    val aiKeptJson: String?,
    val aiAdjustJson: String?,
    val aiGrindJson: String?,
    val createdAtMillis: Long,
)
