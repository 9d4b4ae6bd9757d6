/*
 * Holds one Json setup: pretty-printed, ignoring unknown keys, writing defaults, omitting null
 * fields, with UUIDs handled by a contextual serializer.
 */
package com.talberel.data.filesystem

import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

object JsonConfig {
    val relaxed: Json = Json {
        prettyPrint = true
        prettyPrintIndent = "  "
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        serializersModule = SerializersModule {
            contextual(UUID::class, UUIDSerializer)
        }
    }

    /**
     * Returns the same instance as relaxed.
     */
    val json: Json get() = relaxed
}
