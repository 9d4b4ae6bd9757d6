/*
 * Keeps saved recipes as JSON files with optional JPEG photos in app-private storage, and moves
 * them in and out as packages through the Storage Access Framework. A recipe's JSON file and its
 * photo share the file stem from buildSlug, so they are matched by name, and saving another recipe
 * with the same stem overwrites both. Export writes recipe.json, images/primary.jpg and
 * manifest.json per package through writeDocumentFile. Import takes a directory tree or a zip,
 * which is first extracted to a cache directory, then finds the package root, gathers recipe
 * directories and stores each recipe through saveRecipe. Every public suspend function runs on the
 * IO dispatcher.
 */
package com.talberel.data.filesystem

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.talberel.domain.model.SavedRecipe
import com.talberel.util.Sanitizer
import com.talberel.util.TimeUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.time.Instant
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

class RecipeFileStore(
    private val context: Context
) {
    /**
     * A getter, so every use reads JsonConfig.relaxed at that moment instead of holding its own
     * reference.
     */
    private val json get() = JsonConfig.relaxed

    /**
     * Created on first access under the app's private files directory; mkdirs leaves an existing
     * directory as it is.
     */
    private val rootDir: File by lazy {
        File(context.filesDir, "EspressoDialIn").apply { mkdirs() }
    }

    /**
     * All recipe JSON and image files sit flat in this one directory, named by slug rather than by
     * recipe id.
     */
    private val recipesDir: File by lazy {
        File(rootDir, "Recipes").apply { mkdirs() }
    }

    /**
     * Only builds the path: reading rootDir creates the root directory, but the draft file itself
     * is not created here.
     */
    fun workingDraftFile(): File = File(rootDir, "WorkingDraft.json")

    /**
     * Every call runs mkdirs, so the returned directory exists afterwards unless creation failed.
     */
    fun continuationsDir(): File = File(rootDir, "Continuations").apply { mkdirs() }

    /**
     * Only files ending in .json, in any letter case, are read; a file that fails to decode is
     * reported on standard error and skipped. If listFiles returns null, the result is an empty
     * list. Order follows listFiles.
     */
    suspend fun loadRecipes(): List<SavedRecipe> = withContext(Dispatchers.IO) {
        recipesDir.listFiles { file ->
            file.extension.equals("json", ignoreCase = true)
        }?.mapNotNull { file ->
            runCatching {
                json.decodeFromString(SavedRecipe.serializer(), file.readText())
            }.onFailure { error ->
                System.err.println("[TalbeRel] Failed to decode recipe file '${file.name}': ${error.message}")
            }.getOrNull()
        }.orEmpty()
    }

    /**
     * With image bytes, the photo is written first as "<slug>.jpg" and the recipe's imageFilename
     * is pointed at it; without bytes, the recipe keeps whatever imageFilename it already had. For
     * slug "a_b_c" the files are a_b_c.jpg and a_b_c.json. The returned value is the recipe as
     * stored.
     */
    suspend fun saveRecipe(recipe: SavedRecipe, imageBytes: ByteArray? = null): SavedRecipe = withContext(Dispatchers.IO) {
        val slug = buildSlug(recipe)

        val persistedRecipe = if (imageBytes != null) {
            val filename = "$slug.jpg"
            val imageFile = File(recipesDir, filename)
            imageFile.writeBytes(imageBytes)
            recipe.copy(imageFilename = filename)
        } else {
            recipe
        }

        val encoded = json.encodeToString(SavedRecipe.serializer(), persistedRecipe)
        File(recipesDir, "$slug.json").writeText(encoded)
        persistedRecipe
    }

    /**
     * File names come from the slug, not the id, so each JSON file must be decoded to find its id;
     * a file that fails to read or decode counts as no match. Every match is deleted, along with a
     * .jpg that shares the JSON file's stem.
     */
    suspend fun deleteRecipe(recipeId: UUID) = withContext(Dispatchers.IO) {
        recipesDir.listFiles { file -> file.extension.equals("json", ignoreCase = true) }
            ?.forEach { file ->
                val matches = runCatching {
                    json.decodeFromString(SavedRecipe.serializer(), file.readText()).id == recipeId
                }.getOrDefault(false)
                if (matches) {
                    file.delete()
                    val imageFile = File(recipesDir, "${file.nameWithoutExtension}.jpg")
                    if (imageFile.exists()) imageFile.delete()
                }
            }
    }

    /**
     * Reuses an existing "<slug>.espressoRecipe" directory, so exporting the same recipe again
     * writes over the earlier package. A failure to write recipe.json ends the export with an
     * error result.
     */
    suspend fun exportRecipePackage(destinationUri: Uri, recipe: SavedRecipe) = withContext(Dispatchers.IO) {
        val destination = DocumentFile.fromTreeUri(context, destinationUri)
            ?: return@withContext ImportExportResult(errors = listOf("Invalid destination URI"))
        val slug = buildSlug(recipe)
        val packageDirectory = destination.findFile("$slug.espressoRecipe") ?: destination.createDirectory("$slug.espressoRecipe")
        ?: return@withContext ImportExportResult(errors = listOf("Unable to create package directory"))

        val recipeJson = json.encodeToString(SavedRecipe.serializer(), recipe)
        if (!writeDocumentFile(packageDirectory, "recipe.json", "application/json") { stream ->
            BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8)).use { writer ->
                writer.write(recipeJson)
            }
        }) return@withContext ImportExportResult(errors = listOf("Unable to write recipe.json"))

        // True only when the photo was written, so the manifest's containsImage reflects the
        // actual copy.
        val containsImage = copyImageToPackage(packageDirectory, recipe)

        // Written last, after the image step has decided containsImage.
        val manifest = ExportManifest.single(
            id = recipe.id,
            stem = slug,
            containsImage = containsImage
        )
        writeDocumentFile(packageDirectory, "manifest.json", "application/json") { stream ->
            BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8)).use { writer ->
                writer.write(json.encodeToString(ExportManifest.serializer(), manifest))
            }
        }

        ImportExportResult(exported = 1)
    }

    /**
     * Each call creates a new timestamped directory with one subdirectory per recipe. A recipe
     * whose directory or recipe.json cannot be written is recorded as an error and the loop moves
     * on to the next recipe.
     */
    suspend fun exportAllPackages(destinationUri: Uri, recipes: List<SavedRecipe>) = withContext(Dispatchers.IO) {
        // fromTreeUri throws for a URI that is not a tree; that is reported like a null result.
        val destination = runCatching { DocumentFile.fromTreeUri(context, destinationUri) }.getOrNull()
            ?: return@withContext ImportExportResult(errors = listOf("Invalid destination URI"))

        val archiveName = buildAllArchiveName()
        val archiveDirectory = destination.createDirectory(archiveName)
            ?: return@withContext ImportExportResult(errors = listOf("Unable to create archive directory"))

        val items = mutableListOf<ManifestItem>()
        var result = ImportExportResult()
        recipes.forEach { recipe ->
            val slug = buildSlug(recipe)
            val recipeDirectory = archiveDirectory.createDirectory(slug)
            if (recipeDirectory == null) {
                result = result.withError("Failed to create directory for $slug")
                return@forEach
            }

            val recipeJson = json.encodeToString(SavedRecipe.serializer(), recipe)
            if (!writeDocumentFile(recipeDirectory, "recipe.json", "application/json") { stream ->
                BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8)).use { writer ->
                    writer.write(recipeJson)
                }
            }) {
                result = result.withError("Failed to write recipe.json for $slug")
                return@forEach
            }

            val containsImage = copyImageToPackage(recipeDirectory, recipe)
            // Only recipes whose recipe.json was written reach the manifest, so recipeCount
            // matches exported.
            items += ManifestItem(id = recipe.id.toString(), stem = slug, containsImage = containsImage)
            result = result.copy(exported = result.exported + 1)
        }

        val manifest = ExportManifest.multiple(items)
        writeDocumentFile(archiveDirectory, "manifest.json", "application/json") { stream ->
            BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8)).use { writer ->
                writer.write(this@RecipeFileStore.json.encodeToString(ExportManifest.serializer(), manifest))
            }
        }

        result
    }

    /**
     * Tries three readings in order: a tree URI that is a directory, a single-document URI that is
     * a directory, and otherwise the content as a zip archive. fromTreeUri throws for a non-tree
     * URI, which the inner runCatching turns into null. Any exception that escapes becomes an
     * "Import failed" error result.
     */
    suspend fun importPackage(uri: Uri): ImportExportResult = withContext(Dispatchers.IO) {
        runCatching {
            val treeDocument = runCatching { DocumentFile.fromTreeUri(context, uri) }.getOrNull()
                ?.takeIf { it.isDirectory }
            if (treeDocument != null) {
                val rootDocument = normalizePackageRoot(treeDocument)
                return@runCatching importFromDocumentRoot(rootDocument)
            }

            val singleDocument = DocumentFile.fromSingleUri(context, uri)
            if (singleDocument != null && singleDocument.isDirectory) {
                val rootDocument = normalizePackageRoot(singleDocument)
                return@runCatching importFromDocumentRoot(rootDocument)
            }

            // The millisecond timestamp gives a fresh directory name; deleteRecursively clears a
            // leftover directory of that name before use.
            val tempDir = File(context.cacheDir, "recipe_import_${System.currentTimeMillis()}").apply {
                deleteRecursively()
                mkdirs()
            }
            try {
                val sourceUri = singleDocument?.uri ?: uri
                // Archive problems get their own "Failed to read archive" message, distinct from
                // the outer "Import failed" one.
                return@runCatching runCatching {
                    unzipContent(sourceUri, tempDir)
                    val rootDocument = normalizePackageRoot(DocumentFile.fromFile(tempDir))
                    importFromDocumentRoot(rootDocument)
                }.getOrElse { error ->
                    logError("Failed to read archive $uri", error)
                    ImportExportResult(errors = listOf("Failed to read archive: ${error.message ?: error.javaClass.simpleName}"))
                }
            } finally {
                // Runs on success and failure alike, so extracted files never stay in the cache.
                tempDir.deleteRecursively()
            }
        }.getOrElse { error ->
            logError("Recipe import failed for $uri", error)
            ImportExportResult(
                errors = listOf("Import failed: ${error.message ?: error.javaClass.simpleName}")
            )
        }
    }

    /**
     * An entry is written only if its canonical path is the target itself or lies beneath it. With
     * target /cache/t, an entry "../x" resolves to /cache/x and is skipped; the separator suffix
     * also keeps a sibling such as /cache/t2 from passing the prefix check. A null stream raises
     * IllegalStateException through error(), which the caller turns into an error result.
     */
    private fun unzipContent(uri: Uri, targetDir: File) {
        val canonicalPath = targetDir.canonicalPath
        context.contentResolver.openInputStream(uri)?.use { input ->
            ZipInputStream(BufferedInputStream(input)).use { zip ->
                var entry: ZipEntry? = zip.nextEntry
                while (entry != null) {
                    val outFile = File(targetDir, entry.name)
                    val path = outFile.canonicalPath
                    // Skip entries that would resolve outside the target directory
                    if (path != canonicalPath && !path.startsWith(canonicalPath + File.separator)) {
                        zip.closeEntry()
                        entry = zip.nextEntry
                        continue
                    }
                    if (entry.isDirectory) {
                        outFile.mkdirs()
                    } else {
                        // Parent directories are created here because an archive may list files
                        // without separate directory entries.
                        outFile.parentFile?.mkdirs()
                        // copyTo reads only the current entry's data; a file already at that path
                        // is overwritten.
                        BufferedOutputStream(FileOutputStream(outFile)).use { output ->
                            zip.copyTo(output)
                        }
                    }
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
        } ?: error("Unable to open archive stream.")
    }

    /**
     * Each gathered directory is imported first, then a recipe.json lying directly in the root,
     * which is how a single-recipe package is laid out. A directory without recipe.json adds an
     * error but does not stop the others.
     */
    private suspend fun importFromDocumentRoot(root: DocumentFile): ImportExportResult {
        var aggregate = ImportExportResult()
        val recipeDirs = collectRecipeDirectories(root)
        recipeDirs.forEach { dir ->
            val recipeFile = dir.findFile("recipe.json")
            if (recipeFile == null) {
                logError("Missing recipe.json in ${dir.name}", IllegalStateException("Missing recipe.json"))
                aggregate = aggregate.withError("Missing recipe.json in ${dir.name}")
                return@forEach
            }
            aggregate += importRecipeFromDocument(dir, recipeFile.uri)
        }
        // Matched without regard to letter case.
        val rootRecipeFile = root.listFiles().firstOrNull { it.isFile && it.name.equals("recipe.json", ignoreCase = true) }
        if (rootRecipeFile != null) {
            aggregate += importRecipeFromDocument(root, rootRecipeFile.uri)
        }
        return aggregate
    }

    /**
     * When the root has a "recipes" directory, only its subdirectories are used and every other
     * root directory is ignored. Otherwise all root subdirectories count, except __MACOSX and
     * images.
     */
    private fun collectRecipeDirectories(root: DocumentFile): List<DocumentFile> {
        // "images" belongs to a recipe.json beside it (a single-recipe package), never a recipe.
        val rootDirs = root.listFiles().filter { it.isDirectory }
            .filterNot { it.name.equals("__MACOSX", ignoreCase = true) || it.name.equals("images", ignoreCase = true) }
        val recipesDir = rootDirs.firstOrNull { it.name.equals("recipes", ignoreCase = true) }
        if (recipesDir != null) {
            return recipesDir.listFiles()
                .filter { it.isDirectory }
                .filterNot { it.name.equals("__MACOSX", ignoreCase = true) }
        }
        return rootDirs
    }

    /**
     * Reading and decoding failures return an error result for this one recipe straight from the
     * getOrElse blocks. The recipe keeps its decoded id and is stored under its own slug, so an
     * existing recipe with the same stem is overwritten.
     */
    private suspend fun importRecipeFromDocument(container: DocumentFile, recipeUri: Uri): ImportExportResult {
        val recipeJson = runCatching {
            readTextFromUri(recipeUri)
        }.getOrElse { error ->
            logError("Failed to read $recipeUri", error)
            return ImportExportResult(errors = listOf("Failed to read $recipeUri"))
        }
        // Null means neither the content resolver nor a file path yielded any text.
        if (recipeJson == null) {
            logError("Empty recipe payload $recipeUri", IllegalStateException("Empty payload"))
            return ImportExportResult(errors = listOf("Empty recipe payload $recipeUri"))
        }
        val recipe = runCatching {
            json.decodeFromString(SavedRecipe.serializer(), recipeJson)
        }.getOrElse { error ->
            logError("Invalid recipe JSON $recipeUri", error)
            return ImportExportResult(errors = listOf("Invalid recipe JSON $recipeUri"))
        }

        // Only images/primary.jpg beside recipe.json is looked for; without it, the decoded
        // imageFilename is stored unchanged.
        val imagesDir = container.findFile("images")
        val imageFile = imagesDir?.findFile("primary.jpg")
        val imageBytes = imageFile?.uri?.let { readBytesFromUri(it) }

        return runCatching {
            saveRecipe(recipe, imageBytes)
        }.fold(
            onSuccess = { ImportExportResult(imported = 1) },
            onFailure = { error ->
                logError("Failed to persist recipe ${recipe.id}", error)
                ImportExportResult(errors = listOf("Failed to persist recipe ${recipe.id}"))
            }
        )
    }

    /**
     * The content resolver is tried first; returning inside use still closes the stream. Only if
     * no stream opens does a file: URI fall back to reading its path directly.
     */
    private fun readTextFromUri(uri: Uri): String? {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            return stream.bufferedReader().use { it.readText() }
        }

        val isFile = uri.scheme.equals("file", ignoreCase = true)
        if (isFile) {
            uri.path?.takeIf { it.isNotBlank() }?.let { path ->
                val file = File(path)
                if (file.exists()) {
                    return file.readText()
                }
            }
        }
        return null
    }

    /**
     * Same lookup order as readTextFromUri, but returns the whole content as bytes held in memory.
     */
    private fun readBytesFromUri(uri: Uri): ByteArray? {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            return stream.readBytes()
        }

        val isFile = uri.scheme.equals("file", ignoreCase = true)
        if (isFile) {
            uri.path?.takeIf { it.isNotBlank() }?.let { path ->
                val file = File(path)
                if (file.exists()) {
                    return file.readBytes()
                }
            }
        }
        return null
    }

    private fun logError(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }

    /**
     * Steps down while the current directory has exactly one subdirectory, not counting __MACOSX,
     * and none of the markers manifest.json, recipe.json or a recipes folder. A zip holding
     * "Pack/recipe.json" extracts to temp/Pack; temp has one subdirectory and no markers, so Pack
     * becomes the candidate, and its recipe.json stops the loop. Other loose files do not stop the
     * descent.
     */
    private fun normalizePackageRoot(root: DocumentFile): DocumentFile {
        var candidate = root
        while (true) {
            val entries = candidate.listFiles()
            val subdirs = entries.filter { it.isDirectory && !it.name.equals("__MACOSX", ignoreCase = true) }
            val hasManifest = entries.any { it.isFile && it.name.equals("manifest.json", ignoreCase = true) }
            val hasRecipesDir = subdirs.any { it.name.equals("recipes", ignoreCase = true) }
            val hasRecipeJson = entries.any { it.isFile && it.name.equals("recipe.json", ignoreCase = true) }
            if (hasManifest || hasRecipesDir || hasRecipeJson || subdirs.size != 1) {
                return candidate
            }
            // Given the size check above, singleOrNull finds the single subdirectory here.
            candidate = subdirs.singleOrNull() ?: return candidate
        }
    }

    /**
     * Returns false when the recipe has no imageFilename, the file is missing or outside
     * recipesDir, or the images directory cannot be made.
     */
    private fun copyImageToPackage(packageDirectory: DocumentFile, recipe: SavedRecipe): Boolean {
        // A photo from an earlier export into the same package goes first, so a recipe that has
        // lost its image leaves none behind.
        packageDirectory.findFile("images")?.findFile("primary.jpg")?.delete()
        // imageFilename comes from recipe JSON; a name such as "../x" resolves outside recipesDir
        // and is refused by the check below.
        val sourceImage = recipe.imageFilename?.let { File(recipesDir, it) } ?: return false
        if (!isInsideRecipesDir(sourceImage) || !sourceImage.exists()) {
            return false
        }
        val imagesDir = packageDirectory.findFile("images") ?: packageDirectory.createDirectory("images") ?: return false
        return writeDocumentFile(imagesDir, "primary.jpg", "image/jpeg") { stream ->
            sourceImage.inputStream().use { input ->
                input.copyTo(stream)
            }
        }
    }

    /**
     * The separator suffix means recipesDir itself does not count, and neither does a sibling such
     * as "Recipes2".
     */
    private fun isInsideRecipesDir(file: File): Boolean {
        val basePath = recipesDir.canonicalPath
        return file.canonicalPath.startsWith(basePath + File.separator)
    }

    /**
     * Depends only on roaster name, product name and drink type key, so two recipes sharing those
     * share every file name.
     */
    private fun buildSlug(recipe: SavedRecipe): String =
        Sanitizer.makeStem(
            recipe.coffeeProduct.roasterName,
            recipe.coffeeProduct.productName,
            recipe.drinkType.persistenceKey
        )

    /**
     * Colons from the ISO timestamp become dashes, so "12:30:05" appears as "12-30-05" in the
     * directory name.
     */
    private fun buildAllArchiveName(): String {
        val now = Instant.now()
        val stamp = TimeUtils.formatIso(now).replace(":", "-")
        return "${stamp}_all_recipes.espressopack"
    }

    private fun writeDocumentFile(
        parent: DocumentFile,
        name: String,
        mimeType: String,
        block: (OutputStream) -> Unit
    ): Boolean {
        // An existing file of the same name is reused. If it cannot be found or created, or its
        // stream does not open, nothing is written and this returns false.
        val target = parent.findFile(name) ?: parent.createFile(mimeType, name) ?: return false
        val uri = target.uri ?: return false
        // Mode "rwt" truncates, so a reused file that was longer before keeps none of its old
        // bytes.
        val stream = context.contentResolver.openOutputStream(uri, "rwt") ?: run {
            System.err.println("[TalbeRel] Unable to open SAF output stream for $name")
            return false
        }
        // The stream is closed after block even if block throws; such an exception reaches the
        // caller.
        stream.use(block)
        return true
    }

    @Serializable
    private data class ExportManifest(
        val formatVersion: Int,
        val exportedAt: String,
        val appVersion: String,
        @Contextual
        val recipeId: UUID? = null,
        val stem: String? = null,
        val containsImage: Boolean? = null,
        val recipeCount: Int? = null,
        val items: List<ManifestItem>? = null
    ) {
        companion object {
            fun single(id: UUID, stem: String, containsImage: Boolean) = ExportManifest(
                formatVersion = 1,
                exportedAt = TimeUtils.nowIso(),
                appVersion = "1.0.0",
                recipeId = id,
                stem = stem,
                containsImage = containsImage
            )

            fun multiple(items: List<ManifestItem>) = ExportManifest(
                formatVersion = 1,
                exportedAt = TimeUtils.nowIso(),
                appVersion = "1.0.0",
                recipeCount = items.size,
                items = items
            )
        }
    }

    /**
     * The id is kept as a string here, while the single-package manifest keeps a UUID.
     */
    @Serializable
    private data class ManifestItem(
        val id: String,
        val stem: String,
        val containsImage: Boolean
    )

    companion object {
        /**
         * Tag used by logError for every Log.e call.
         */
        private const val TAG = "RecipeFileStore"
    }
}
