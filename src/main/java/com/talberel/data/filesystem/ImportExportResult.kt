/*
 * Counts items imported, exported and skipped, and gathers error messages. Separate results merge
 * with +, which sums the counts and appends the errors.
 */
package com.talberel.data.filesystem

data class ImportExportResult(
    val imported: Int = 0,
    val exported: Int = 0,
    val skipped: Int = 0,
    val errors: List<String> = emptyList()
) {
    operator fun plus(other: ImportExportResult): ImportExportResult {
        return copy(
            imported = imported + other.imported,
            exported = exported + other.exported,
            skipped = skipped + other.skipped,
            errors = errors + other.errors
        )
    }

    /**
     * Returns a new copy and leaves the receiver unchanged.
     */
    fun withError(message: String): ImportExportResult {
        return copy(errors = errors + message)
    }
}
