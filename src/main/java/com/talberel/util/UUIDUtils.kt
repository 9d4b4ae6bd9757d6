/*
 * Converts between UUIDs and strings, returning null for null or malformed input.
 */
package com.talberel.util

import java.util.UUID

object UUIDUtils {
    fun parseOrNull(raw: String?): UUID? = runCatching { raw?.let(UUID::fromString) }.getOrNull()

    fun uuidStringOrNull(uuid: UUID?): String? = uuid?.toString()
}
