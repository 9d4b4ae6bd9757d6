/*
 * Turns a decoded timestamp element into a string. Numbers, and strings that parse as numbers, are
 * treated as seconds counted from Apple's reference date and are formatted as ISO-8601 instants.
 * Other values pass through as text.
 */
package com.talberel.domain.serialization

import java.time.Instant
import kotlin.math.floor
import kotlin.math.roundToLong
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * This offset is added to Apple reference seconds to get Unix epoch seconds.
 */
private const val APPLE_REFERENCE_SECONDS_OFFSET = 978_307_200L

internal fun Decoder.extractLegacyInstantString(): String? {
    // Formats other than JSON are read directly as a string, with no numeric conversion.
    val jsonDecoder = this as? JsonDecoder ?: return decodeString()
    val element = jsonDecoder.decodeJsonElement()
    if (element is JsonNull) return null

    // Arrays and objects are returned as their JSON text rather than rejected.
    val primitive = element as? JsonPrimitive ?: return element.toString()
    return primitive.toLegacyInstantString()
}

private fun JsonPrimitive.toLegacyInstantString(): String {
    val numeric = doubleOrNull
    return if (numeric != null) {
        numeric.appleSecondsToIso()
    } else {
        toString().removeSurrounding("\"")
    }
}

private fun Double.appleSecondsToIso(): String {
    val wholeSeconds = floor(this)
    val seconds = wholeSeconds.toLong() + APPLE_REFERENCE_SECONDS_OFFSET
    // For example, 1.25 gives 978307201 seconds and 250000000 nanos. For -0.5, floor gives -1 and
    // a fraction of 0.5, so the result is 978307199 seconds and 500000000 nanos. The clamp stops
    // rounding from reaching a full second.
    val nanos = ((this - wholeSeconds) * 1_000_000_000.0).roundToLong().coerceIn(0L, 999_999_999L)
    return Instant.ofEpochSecond(seconds, nanos).toString()
}
