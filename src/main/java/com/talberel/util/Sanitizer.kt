package com.talberel.util

import java.text.Normalizer

/**
 * Filename sanitization utilities. Ensures paths are safe on all platforms.
 */
object Sanitizer {

    /**
     * Generate a filesystem-safe filename stem from recipe metadata.
     * NFD-normalizes Unicode, removes non-ASCII, replaces spaces with underscores.
     */
    fun makeStem(roaster: String, coffee: String, drinkKey: String, maxLen: Int = 80): String {
        // Example: ("Café", "Kenya AA", "espresso") becomes "cafe_kenya_aa_espresso".
        val combined = "${roaster}_${coffee}_${drinkKey}"

        // NFD normalize and strip diacritics
        val normalized = Normalizer.normalize(combined, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase()

        // Remove path separators, replace spaces with underscore
        val cleaned = normalized
            .replace(Regex("[\\s/\\\\]+"), "_")

        // Remove any remaining non-safe chars
        val safe = cleaned
            .replace(Regex("[^a-z0-9_-]"), "")
            .replace(Regex("_+"), "_")
            .trim('_', '-')

        // Truncate
        val stem = if (safe.isBlank()) "untitled" else safe
        // Truncation runs after trimming, so a cut stem may end in '_' or '-'. A maxLen of 0
        // returns "".
        return stem.take(maxLen)
    }
}
