/*
 * Stores AppSettings as JSON in a Settings folder under the app's private files directory, and
 * moves it to and from user-chosen URIs. load and save work on that private file on the IO
 * dispatcher. import reads and decodes a URI, then hands the result to save, so a successful
 * import also replaces the local settings. All encoding and decoding uses the shared relaxed Json
 * setup.
 */
package com.talberel.data.filesystem

import android.content.Context
import android.net.Uri
import com.talberel.domain.model.AppSettings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppSettingsStore(private val context: Context) {

    private val json = JsonConfig.relaxed

    /**
     * Runs on every access, so a deleted folder is recreated; the result of mkdirs is ignored.
     */
    private fun settingsDir(): File = File(context.filesDir, "Settings").apply { mkdirs() }

    private fun settingsFile(): File = File(settingsDir(), "AppSettings.json")

    suspend fun load(): AppSettings? = withContext(Dispatchers.IO) {
        val file = settingsFile()
        // A missing file and an undecodable one both give null, so callers cannot tell them apart.
        if (!file.exists()) return@withContext null
        runCatching { json.decodeFromString(AppSettings.serializer(), file.readText()) }
            .onFailure {
                System.err.println("[TalbeRel] Failed to decode AppSettings.json: ${it.message}")
            }
            .getOrNull()
    }

    // Saves launched at once share the temporary file, so one runs at a time.
    suspend fun save(value: AppSettings) = withContext(Dispatchers.IO) { synchronized(AppSettingsStore::class.java) {
        val file = settingsFile()
        // Write to a temporary file first, then move it over the settings file.
        val temp = File(settingsDir(), "AppSettings.tmp")
        temp.writeText(json.encodeToString(AppSettings.serializer(), value))
        // If the delete fails, the rename below may also fail, and the copy fallback then
        // overwrites the file.
        if (file.exists() && !file.delete()) {
            System.err.println("[TalbeRel] Unable to delete existing AppSettings.json, overwriting in place.")
        }
        // When the rename fails, the bytes are copied over and the temporary file is removed.
        if (!temp.renameTo(file)) {
            temp.copyTo(file, overwrite = true)
            temp.delete()
        }
    } }

    suspend fun export(destination: Uri, value: AppSettings): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Mode "wt" truncates the target, so a shorter export leaves no leftover bytes from
            // earlier content.
            context.contentResolver.openOutputStream(destination, "wt").use { stream ->
                checkNotNull(stream) { "Unable to open destination URI" }
                stream.bufferedWriter(Charsets.UTF_8).use { writer ->
                    writer.write(json.encodeToString(AppSettings.serializer(), value))
                }
            }
        }
    }

    suspend fun import(source: Uri): Result<AppSettings> = withContext(Dispatchers.IO) {
        runCatching {
            val content = context.contentResolver.openInputStream(source).use { stream ->
                checkNotNull(stream) { "Unable to open source URI" }
                stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            }
            // Decode or save errors end in a failed Result, and save runs only after decoding
            // succeeds.
            val imported = json.decodeFromString(AppSettings.serializer(), content)
            save(imported)
            imported
        }
    }
}
