/*
 * Persists WorkingDraft objects as JSON files: a single working-draft file, plus a directory of
 * continuation files named by UUID or by a sanitized product stem. Every operation is a suspend
 * function that runs its file I/O on Dispatchers.IO. Loaders return null for a missing file, and
 * also for JSON that fails to decode, in which case they log to stderr. Both paths come lazily
 * from RecipeFileStore, so they are resolved on first use. cleanupAfterSave removes both the
 * shot-level and the product-level continuation once a save completes.
 */
package com.talberel.data.filesystem

import android.content.Context
import com.talberel.domain.model.WorkingDraft
import com.talberel.util.Sanitizer
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Storage for in-flight working drafts and continuation snapshots.
 */
class DraftStore(private val context: Context) {

    /**
     * The path is resolved once, on first access, by building a RecipeFileStore just for this
     * lookup.
     */
    private val workingDraftFile: File by lazy { RecipeFileStore(context).workingDraftFile() }

    private val continuationsDir: File by lazy { RecipeFileStore(context).continuationsDir() }

    /**
     * This is a getter, so JsonConfig.relaxed is read on each access rather than cached.
     */
    private val json: Json get() = JsonConfig.relaxed

    // ---- WorkingDraft ----

    suspend fun loadWorkingDraft(): WorkingDraft? = withContext(Dispatchers.IO) {
        // A missing file returns null quietly, while a decode failure below logs before returning
        // null.
        if (!workingDraftFile.exists()) return@withContext null
        return@withContext runCatching {
            json.decodeFromString(WorkingDraft.serializer(), workingDraftFile.readText())
        }.onFailure { e ->
            System.err.println("[TalbeRel] Failed to decode WorkingDraft.json: ${e.message}")
        }.getOrNull()
    }

    suspend fun saveWorkingDraft(draft: WorkingDraft) = withContext(Dispatchers.IO) {
        // Parent directories are created first, and writeText then replaces any earlier draft.
        workingDraftFile.parentFile?.mkdirs()
        workingDraftFile.writeText(json.encodeToString(WorkingDraft.serializer(), draft))
    }

    suspend fun clearWorkingDraft() = withContext(Dispatchers.IO) {
        // The exists check makes clearing an absent draft a no-op.
        if (workingDraftFile.exists()) workingDraftFile.delete()
    }

    // ---- Continuations ----

    data class ContinuationSnapshot(
        val id: String,
        val file: File,
        val isProductLevel: Boolean,
        val modifiedAtMillis: Long,
        val draft: WorkingDraft?,
    )

    suspend fun saveContinuation(id: UUID, draft: WorkingDraft) = withContext(Dispatchers.IO) {
        continuationsDir.mkdirs()
        /**
         * The name is the UUID's string form plus .json, which is the same name deleteContinuation
         * builds, so the two calls target the same file.
         */
        val file = File(continuationsDir, "$id.json")
        file.writeText(json.encodeToString(WorkingDraft.serializer(), draft))
    }

    suspend fun deleteContinuation(id: UUID) = withContext(Dispatchers.IO) {
        val file = File(continuationsDir, "$id.json")
        if (file.exists()) file.delete()
    }

    suspend fun deleteContinuationFile(name: String) = withContext(Dispatchers.IO) {
        val file = File(continuationsDir, name)
        if (file.exists()) file.delete()
    }

    /**
     * The name must be the full file name, including its extension, such as
     * ContinuationSnapshot.file.name.
     */
    suspend fun loadContinuationFile(name: String): WorkingDraft? = withContext(Dispatchers.IO) {
        val file = File(continuationsDir, name)
        if (!file.exists()) return@withContext null
        return@withContext runCatching {
            json.decodeFromString(WorkingDraft.serializer(), file.readText())
        }.onFailure { e ->
            System.err.println("[TalbeRel] Failed to decode continuation '$name': ${e.message}")
        }.getOrNull()
    }

    suspend fun listContinuationSnapshots(): List<ContinuationSnapshot> = withContext(Dispatchers.IO) {
        // The directory is created first so that listFiles has a directory to list; orEmpty still
        // turns a null listing into an empty list.
        continuationsDir.mkdirs()
        continuationsDir.listFiles()
            .orEmpty()
            .filter { it.isFile && it.extension.equals("json", ignoreCase = true) }
            .map { file ->
                val draft = runCatching {
                    // A file that fails to decode still produces a snapshot with a null draft, so
                    // callers can see it and delete it.
                    json.decodeFromString(WorkingDraft.serializer(), file.readText())
                }.onFailure { e ->
                    System.err.println("[TalbeRel] Failed to decode continuation '${file.name}': ${e.message}")
                }.getOrNull()

                ContinuationSnapshot(
                    id = file.nameWithoutExtension,
                    file = file,
                    isProductLevel = file.nameWithoutExtension.startsWith("PRODUCT__"),
                    modifiedAtMillis = file.lastModified(),
                    draft = draft,
                )
            }
    }

    /**
     * Walks the continuation JSON files; no file is deleted.
     */
    suspend fun purgeOrphans() = withContext(Dispatchers.IO) {
        continuationsDir.listFiles()?.forEach { file ->
            if (!file.isFile) return@forEach
            if (!file.extension.equals("json", ignoreCase = true)) return@forEach
        }
    }

    suspend fun cleanupAfterSave(shotId: UUID?, roaster: String, coffee: String, drinkKey: String) = withContext(Dispatchers.IO) {
        // When shotId is null, the shot-level delete is skipped, but the product-level file below
        // is still removed if it exists.
        if (shotId != null) deleteContinuation(shotId)
        val stem = Sanitizer.makeStem(roaster = roaster, coffee = coffee, drinkKey = drinkKey)
        // Only a file named exactly stem.json is removed, so the stem must match the name used
        // when that continuation was saved.
        val productFile = File(continuationsDir, "$stem.json")
        if (productFile.exists()) productFile.delete()
    }

    suspend fun clearAll() = withContext(Dispatchers.IO) {
        clearWorkingDraft()
        // Every entry in the directory is deleted, not only .json files; a null listing deletes
        // nothing.
        continuationsDir.listFiles()?.forEach { it.delete() }
    }
}
