/*
 * Immutable value pairing a shot id with its Long creation timestamp.
 */
package com.talberel.data.db.entity

data class HiddenShotEntity(val shotId: String, val createdAtMillis: Long)
