/*
 * Parses timestamps in several ISO and numeric epoch forms into Instants, and formats Instants as
 * UTC ISO-8601 strings.
 */
package com.talberel.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.abs

object TimeUtils {

    private val formatter: DateTimeFormatter =
        DateTimeFormatter.ISO_INSTANT.withZone(ZoneOffset.UTC)

    fun parseIsoOrNull(value: String?): Instant? {
        if (value.isNullOrBlank()) return null
        // Parsers are tried in order: an ISO instant, then an offset date-time, then a local
        // date-time read as UTC, then a numeric epoch. The first non-null result wins.
        return parseInstant(value) ?: parseOffset(value) ?: parseLocal(value) ?: parseNumericEpoch(value)
    }

    fun formatIso(instant: Instant): String = formatter.format(instant)

    fun nowIso(): String = formatIso(Instant.now())

    fun millisFromIsoOrNull(value: String?): Long? =
        parseIsoOrNull(value)?.toEpochMilli()

    fun isoFromMillisOrNull(value: Long?): String? =
        value?.let { formatIso(Instant.ofEpochMilli(it)) }

    private fun parseInstant(value: String): Instant? =
        runCatching { Instant.from(formatter.parse(value)) }.getOrNull()

    private fun parseOffset(value: String): Instant? =
        runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()

    private fun parseLocal(value: String): Instant? =
        runCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC) }.getOrNull()

    // Values of 1e12 or more are taken as epoch millis, smaller ones as epoch seconds
    private fun parseNumericEpoch(value: String): Instant? {
        val number = value.toDoubleOrNull() ?: return null
        // For example, "1700000000" is below 1e12 and is treated as seconds, giving 1700000000000
        // ms. "1700000000000" is used as millis directly.
        val millis = if (abs(number) >= 1e12) number else number * 1000.0
        return runCatching { Instant.ofEpochMilli(millis.toLong()) }.getOrNull()
    }
}
