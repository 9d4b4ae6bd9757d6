/*
 * Keeps recipes, shots, drafts and continuation snapshots in step across file stores and the app
 * database. Recipes are written to files first and then mirrored into the database, and drafts
 * tied to that product are cleaned up afterwards. Shots and their sessions live only in the
 * database. Hiding a shot adds a row to a separate hidden table keyed by the shot id string, and
 * that table is what removes shots from the recent groups. The continue overview merges four
 * sources: the working draft, resolved hidden shots, collapsed in-progress snapshots and recent
 * shot groups ranked by a relevance score.
 */
package com.talberel.data.repository

import android.content.Context
import android.net.Uri

import com.talberel.data.db.AppDatabase
import com.talberel.data.db.entity.HiddenShotEntity
import com.talberel.data.db.entity.ShotEntity
import com.talberel.data.filesystem.DraftStore
import com.talberel.data.filesystem.ImportExportResult
import com.talberel.data.filesystem.JsonConfig
import com.talberel.data.filesystem.RecipeFileStore
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.SessionOrigin
import com.talberel.domain.model.AiRunDraft
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.GrindGuidance
import com.talberel.domain.model.ParameterAdjustment
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.TasteEvalDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.util.TimeUtils
import com.talberel.util.toRecipeEntity
import com.talberel.util.toSessionEntity
import com.talberel.util.toShotEntity

import java.text.Normalizer
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class TalbeRelRepositoryImpl(
    private val context: Context,
    private val database: AppDatabase
) : TalbeRelRepository {
    /**
     * Recipes are read back from these files, not from the database, so the database rows are only
     * copies written through upsert.
     */
    private val recipeFileStore = RecipeFileStore(context)
    private val draftStore = DraftStore(context)
    /**
     * Resolved on each access; the same configuration encodes the AI columns in updateShotAi and
     * decodes them in the decode helpers, so the two sides stay compatible.
     */
    private val json get() = JsonConfig.relaxed

    override suspend fun loadRecipes(): List<SavedRecipe> = recipeFileStore.loadRecipes()

    override suspend fun saveRecipe(recipe: SavedRecipe) {
        // The value returned by the store is used from here on, not the argument, so the database
        // row matches what was written to disk.
        val saved = recipeFileStore.saveRecipe(recipe)
        // An unparseable createdDate is logged and replaced by the current time, so the database
        // row still gets a timestamp and the save does not fail.
        val createdAtMillis = TimeUtils.millisFromIsoOrNull(saved.createdDate) ?: run {
            System.err.println("[TalbeRel] Invalid recipe createdDate '${saved.createdDate}'")
            System.currentTimeMillis()
        }
        val entity = saved.toRecipeEntity(createdAtMillis)
        database.recipeDao().upsert(entity)
        // Runs only after both writes succeed; if either throws, the drafts tied to the source
        // shot and to this roaster, coffee and drink stay in place.
        draftStore.cleanupAfterSave(
            shotId = saved.sourceShotId,
            roaster = saved.coffeeProduct.roasterName,
            coffee = saved.coffeeProduct.productName,
            drinkKey = saved.drinkType.persistenceKey
        )
    }

    override suspend fun deleteRecipe(recipeId: UUID) {
        recipeFileStore.deleteRecipe(recipeId)
        // The database key is the UUID's string form, the same form used when the row was
        // upserted.
        database.recipeDao().delete(recipeId.toString())
    }

    override suspend fun updateRecipeFavorite(recipeId: UUID, isFavorite: Boolean) {
        // Reads every recipe file to find one id; an unknown id returns without writing anything.
        val existing = recipeFileStore.loadRecipes().firstOrNull { it.id == recipeId } ?: return
        val updated = recipeFileStore.saveRecipe(existing.copy(isFavorite = isFavorite))
        val createdAtMillis = TimeUtils.millisFromIsoOrNull(updated.createdDate) ?: run {
            System.err.println("[TalbeRel] Invalid recipe createdDate '${updated.createdDate}'")
            System.currentTimeMillis()
        }
        database.recipeDao().upsert(updated.toRecipeEntity(createdAtMillis))
    }

    override suspend fun logShot(
        session: DialInSession,
        shot: ShotEntry,
        roasterName: String,
        coffeeName: String,
        roastLevelRaw: String,
        machineClassRaw: String,
        pricePerKgCents: Int?
    ) {
        // The creation time falls back to now, while finalizedMillis below stays null when
        // unparseable, so an unfinished session keeps no finalized time.
        val createdMillis = TimeUtils.millisFromIsoOrNull(session.createdDate) ?: run {
            System.err.println("[TalbeRel] Invalid session createdDate '${session.createdDate}'")
            System.currentTimeMillis()
        }
        val finalizedMillis = TimeUtils.millisFromIsoOrNull(session.finalizedDate)
        val sessionEntity = session.toSessionEntity(
            roaster = roasterName,
            coffeeName = coffeeName,
            roastLevelRaw = roastLevelRaw,
            machineClassRaw = machineClassRaw,
            createdMillis = createdMillis,
            finalizedMillis = finalizedMillis,
            pricePerKgCents = pricePerKgCents
        )
        // The session is upserted before the shot is inserted, so the shot's session id points at
        // an existing session row. Repeated shots reuse and refresh the same session.
        database.sessionDao().upsert(sessionEntity)
        database.shotDao().insert(shot.toShotEntity(session.id))
    }

    override suspend fun updateShotAi(shotId: UUID, updatedShot: ShotEntry) {
        // A null recommendation passes null for summary, kept, adjustments and grind, which clears
        // the stored AI fields. Kept parameters are stored as their persistence keys, which
        // decodeAiKept maps back.
        val rec = updatedShot.aiRecommendation
        database.shotDao().updateAiFields(
            shotId = shotId.toString(),
            usedAi = updatedShot.useAI,
            summary = rec?.summary,
            kept = rec?.kept?.let { k -> json.encodeToString(ListSerializer(String.serializer()), k.map { it.persistenceKey }) },
            adjustments = rec?.adjustments?.let { a -> json.encodeToString(ListSerializer(ParameterAdjustment.serializer()), a) },
            grind = rec?.grindGuidance?.let { g -> json.encodeToString(GrindGuidance.serializer(), g) }
        )
    }

    override suspend fun loadDraft(): WorkingDraft? = draftStore.loadWorkingDraft()

    override suspend fun saveDraft(draft: WorkingDraft) {
        draftStore.saveWorkingDraft(draft)
    }

    override suspend fun clearDraft() {
        draftStore.clearWorkingDraft()
    }

    override suspend fun exportAll(dest: Uri, recipes: List<SavedRecipe>): ImportExportResult =
        recipeFileStore.exportAllPackages(dest, recipes)

    override suspend fun exportRecipe(dest: Uri, recipe: SavedRecipe): ImportExportResult =
        recipeFileStore.exportRecipePackage(dest, recipe)

    override suspend fun importPackage(uri: Uri): ImportExportResult =
        recipeFileStore.importPackage(uri)

    override suspend fun loadContinueOverview(): ContinueOverview {
        val workingDraft = draftStore.loadWorkingDraft()
        // Newest hidden entries come first. Entries whose id is not a valid UUID, or whose shot
        // row no longer exists, are dropped from the result but stay in the hidden table.
        val sortedHiddenShotEntities = database.hiddenShotDao().all()
            .sortedByDescending { it.createdAtMillis }
        val hiddenShots = sortedHiddenShotEntities
            .mapNotNull { entity ->
                val shotId = runCatching { UUID.fromString(entity.shotId) }.getOrNull() ?: return@mapNotNull null
                val shotRow = database.shotDao().shotWithSession(entity.shotId) ?: return@mapNotNull null
                HiddenShotSummary(
                    shotId = shotId,
                    roaster = shotRow.coffeeRoaster,
                    coffee = shotRow.coffeeName,
                    drinkType = shotRow.drinkType,
                    createdAtMillis = entity.createdAtMillis,
                    sessionCreatedAtMillis = shotRow.sessionCreatedAt
                )
            }

        // Only hidden shots that resolved above end up in this set, and it is the set that filters
        // the recent groups.
        val hiddenIds = hiddenShots.map { it.shotId.toString() }.toSet()
        val inProgress = loadInProgressSnapshots()
        val recentGroups = loadRecentGroups(hiddenIds)

        return ContinueOverview(
            workingDraft = workingDraft,
            hiddenShots = hiddenShots,
            inProgress = inProgress,
            recentGroups = recentGroups
        )
    }

    /**
     * Snapshots lacking a draft, a product, or a non-blank roaster or product name are skipped.
     * The key holds the product id as well as the names, so two products with equal names but
     * different ids stay separate. Names are trimmed and lowercased, so " Acme " and "acme"
     * collide.
     */
    private suspend fun loadInProgressSnapshots(): List<ContinueInProgress> {
        val snapshots = draftStore.listContinuationSnapshots()
        if (snapshots.isEmpty()) return emptyList()

        // Snapshots of the same product and drink collapse to the most recently modified one.
        data class CaseKey(
            val productId: UUID?,
            val roasterName: String,
            val productName: String,
            val drinkTypeKey: String
        )

        val collapsedByCase = mutableMapOf<CaseKey, ContinueInProgress>()
        snapshots.forEach { snapshot ->
            val draft = snapshot.draft ?: return@forEach
            val product = draft.coffeeProduct ?: return@forEach
            val roaster = product.roasterName.takeIf { it.isNotBlank() } ?: return@forEach
            val coffee = product.productName.takeIf { it.isNotBlank() } ?: return@forEach
            val drinkType = draft.drinkType
            val key = CaseKey(
                productId = product.id,
                roasterName = normalizeKey(roaster),
                productName = normalizeKey(coffee),
                drinkTypeKey = drinkType.persistenceKey.lowercase(Locale.ROOT)
            )
            val candidate = ContinueInProgress(
                id = snapshot.id,
                roaster = roaster,
                coffee = coffee,
                drinkType = drinkType,
                milkType = draft.milkType,
                snapshotFileName = snapshot.file.name,
                snapshotPath = snapshot.file.absolutePath,
                modifiedAtMillis = snapshot.modifiedAtMillis,
                pendingPhotoFilename = draft.pendingPhotoFilename,
                photoPath = draft.photoPath,
                coffeeProductId = product.id,
                baseShotId = draft.baseShotId,
                isProductLevel = snapshot.isProductLevel
            )
            val existing = collapsedByCase[key]
            // The strict comparison means that, on equal modification times, the snapshot seen
            // first is kept.
            if (existing == null || candidate.modifiedAtMillis > existing.modifiedAtMillis) {
                collapsedByCase[key] = candidate
            }
        }

        return collapsedByCase.values.sortedByDescending { it.modifiedAtMillis }
    }

    /**
     * Only the newest `limit` shots (50 by default) are fetched, and hidden ones are removed after
     * that, so fewer rows may be visible than the limit. Rows are grouped by normalized roaster,
     * coffee and lowercased drink key joined with "|".
     */
    private suspend fun loadRecentGroups(hiddenShotIds: Set<String>, limit: Int = 50): List<ContinueRecentGroup> {
        val shotRows = database.shotDao().recentWithSession(limit = limit)
        if (shotRows.isEmpty()) return emptyList()

        val visibleRows = shotRows.filterNot { hiddenShotIds.contains(it.shot.id) }
        if (visibleRows.isEmpty()) return emptyList()

        val grouped = visibleRows.groupBy { row ->
            "${normalizeKey(row.coffeeRoaster)}|${normalizeKey(row.coffeeName)}|${row.drinkType.lowercase(Locale.ROOT)}"
        }

        return grouped.mapNotNull { (groupKey, rows) ->
            val representative = rows.maxByOrNull { it.shot.createdAtMillis } ?: return@mapNotNull null
            val shots = rows.map { row ->
                ContinueShot(
                    id = row.shot.id,
                    timestampMillis = row.shot.createdAtMillis,
                    roaster = row.coffeeRoaster,
                    coffee = row.coffeeName,
                    drinkTypeRaw = row.drinkType,
                    machineClass = row.machineClass,
                    doseIn = row.shot.doseIn,
                    yieldOut = row.shot.yieldOut,
                    shotTime = row.shot.shotTime,
                    brewTemp = row.shot.brewTemp,
                    preInfusionSeconds = row.shot.preInfSeconds,
                    starRating = row.shot.starRating
                )
            }.sortedByDescending { it.timestampMillis }
            ContinueRecentGroup(
                id = stableGroupId(groupKey),
                roaster = representative.coffeeRoaster,
                coffee = representative.coffeeName,
                drinkTypeRaw = representative.drinkType,
                latestTimestampMillis = shots.firstOrNull()?.timestampMillis ?: representative.shot.createdAtMillis,
                rows = shots
            )
        }
            .filter { it.rows.isNotEmpty() }
            .sortedByDescending { relevanceScore(it) }
    }

    private fun normalizeKey(value: String): String = value.trim().lowercase(Locale.ROOT)

    /**
     * A name-based UUID derived from the key bytes, so the same roaster, coffee and drink yield
     * the same id across loads.
     */
    private fun stableGroupId(groupKey: String): UUID =
        UUID.nameUUIDFromBytes(groupKey.toByteArray(Charsets.UTF_8))

    /**
     * Average stars count double, each day since the latest shot costs 0.1 and each shot adds 0.1.
     * Example: stars 4, 5, 3 and 4 with the latest shot 10 days ago give 8.0 − 1.0 + 0.4 = 7.4.
     * Because of abs, a timestamp in the future is penalized like one in the past.
     */
    fun relevanceScore(group: ContinueRecentGroup): Double {
        if (group.rows.isEmpty()) return Double.NEGATIVE_INFINITY
        val avgStars = group.rows.sumOf { it.starRating }.toDouble() / group.rows.size.toDouble()
        val avgScore = avgStars * 2.0
        val daysOld = abs(System.currentTimeMillis() - group.latestTimestampMillis).toDouble() / 86_400_000.0
        val recencyScore = -daysOld * 0.1
        val shotCountScore = group.rows.size.toDouble() * 0.1
        return avgScore + recencyScore + shotCountScore
    }

    /**
     * Builds the id prefix of product-level snapshots, such as "PRODUCT__acme__house_blend", which
     * deleteCasePermanently matches against snapshot ids.
     */
    private fun productFilePrefix(roasterName: String, productName: String): String {
        return "PRODUCT__${sanitizeForFilename(roasterName)}__${sanitizeForFilename(productName)}"
    }

    /**
     * Decomposes accents and strips the marks, lowercases, turns whitespace and slashes into "_",
     * replaces any other character outside a-z, 0-9, "_" and "-", collapses runs of "_" and trims
     * the ends. "Café Nero/Blend" becomes "cafe_nero_blend", while "!!!" empties out and becomes
     * "untitled".
     */
    private fun sanitizeForFilename(value: String): String {
        val normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase(Locale.ROOT)
            .replace(Regex("[\\s/\\\\]+"), "_")
            .replace(Regex("[^a-z0-9_-]"), "_")
            .replace(Regex("_+"), "_")
            .trim('_', '-')
        return normalized.ifBlank { "untitled" }
    }

    /**
     * The hide time is recorded, and the overview uses it to list hidden shots newest first.
     */
    override suspend fun hideShot(shotId: UUID) {
        database.hiddenShotDao().insert(
            HiddenShotEntity(
                shotId = shotId.toString(),
                createdAtMillis = System.currentTimeMillis()
            )
        )
    }

    override suspend fun unhideShot(shotId: UUID) {
        database.hiddenShotDao().delete(shotId.toString())
    }

    override suspend fun promoteHiddenShot(shotId: UUID): WorkingDraft? {
        // Returns null without touching anything if the shot row is gone. Otherwise the shot is
        // unhidden and its continuation file is deleted before the draft is built.
        val shotRow = database.shotDao().shotWithSession(shotId.toString()) ?: return null
        database.hiddenShotDao().delete(shotId.toString())
        draftStore.deleteContinuation(shotId)

        // The product's creation date is the session's creation time as an ISO-8601 instant. The
        // roast level is fixed at MEDIUM because the row carries none.
        val productCreatedDate = Instant.ofEpochMilli(shotRow.sessionCreatedAt).toString()
        val product = CoffeeProduct(
            roasterName = shotRow.coffeeRoaster,
            productName = shotRow.coffeeName,
            roastLevel = RoastLevel.MEDIUM,
            createdDate = productCreatedDate
        )

        val modifiedDate = Instant.now().toString()
        val shotParams = ShotParamsDraft(
            temperature = shotRow.shot.brewTemp,
            dose = shotRow.shot.doseIn,
            `yield` = shotRow.shot.yieldOut,
            time = shotRow.shot.shotTime,
            preInfusionEnabled = shotRow.shot.preInfUsed ?: false,
            preInfusionTime = shotRow.shot.preInfSeconds ?: 0.0
        )

        val choices = decodeTasteChoices(shotRow.shot.tasteChoicesJson)
        val tags = decodeTags(shotRow.shot.tagsJson)
        val tasteNotes = shotRow.shot.tasteNotes.orEmpty()
        // A zero star rating with no choices, tags or notes counts as no evaluation, so tasteEval
        // stays null.
        val tasteEval = if (choices.isNotEmpty() || tags.isNotEmpty() || tasteNotes.isNotBlank() || shotRow.shot.starRating != 0) {
            TasteEvalDraft(
                tasteChoices = choices,
                selectedTags = tags,
                notes = tasteNotes,
                starRating = shotRow.shot.starRating,
                aiAnalysisEnabled = shotRow.shot.usedAi
            )
        } else {
            null
        }

        val recommendation = decodeAiRecommendation(shotRow.shot)
        val aiRun = recommendation?.let {
            AiRunDraft(
                recommendation = it
            )
        }

        val draft = WorkingDraft(
            coffeeProduct = product,
            roastLevel = product.roastLevel,
            selectedRoasterTags = emptyList(),
            shotParams = shotParams,
            tasteEval = tasteEval,
            drinkType = DrinkType.fromPersistenceKey(shotRow.drinkType) ?: DrinkType.ESPRESSO,
            milkType = null,
            sessionOrigin = SessionOrigin.RESUMED,
            aiRun = aiRun,
            baseShotId = shotId,
            promotedAt = modifiedDate
        )
        // The rebuilt draft is saved as the working draft and also returned to the caller.
        draftStore.saveWorkingDraft(draft)
        return draft
    }

    override suspend fun hideCase(roaster: String, coffee: String) {
        // Roaster and coffee are passed to the DAO as given, without the trimming and lowercasing
        // used for grouping.
        val shotIds = database.shotDao().shotIdsForCase(roaster, coffee)
        if (shotIds.isEmpty()) return
        // Every shot in the case gets the same hide time.
        val now = System.currentTimeMillis()
        val dao = database.hiddenShotDao()
        shotIds.forEach { shotId ->
            dao.insert(
                HiddenShotEntity(
                    shotId = shotId,
                    createdAtMillis = now
                )
            )
        }
    }

    override suspend fun deleteCasePermanently(roaster: String, coffee: String) {
        val shotIds = database.shotDao().shotIdsForCase(roaster, coffee)
        if (shotIds.isEmpty()) return
        // Hidden rows are removed along with the shots, so the hidden table keeps no entries for
        // deleted shots.
        database.hiddenShotDao().deleteMany(shotIds)
        database.shotDao().deleteShots(shotIds)
        shotIds.forEach { shotId ->
            draftStore.deleteContinuationFile("$shotId.json")
        }

        // Product-level snapshots are found through the sanitized prefix, so names that differ
        // only in accents, case or punctuation match the same files.
        val prefix = productFilePrefix(roaster, coffee)
        val productSnapshots = draftStore.listContinuationSnapshots()
            .filter { it.isProductLevel && it.id.startsWith(prefix) }
        productSnapshots.forEach { snapshot ->
            draftStore.deleteContinuationFile(snapshot.file.name)
        }
    }

    override suspend fun deleteShotPermanently(shotId: UUID) {
        // Same order as deleteCasePermanently, applied to a single shot.
        database.hiddenShotDao().delete(shotId.toString())
        database.shotDao().deleteShot(shotId.toString())
        draftStore.deleteContinuationFile("$shotId.json")
    }

    override suspend fun loadContinuationSnapshot(fileName: String): WorkingDraft? {
        return draftStore.loadContinuationFile(fileName)
    }

    override suspend fun deleteContinuationSnapshot(fileName: String) {
        draftStore.deleteContinuationFile(fileName)
    }

    /**
     * Malformed JSON yields an empty map; with a duplicate dimension, the last delta wins.
     */
    private fun decodeTasteChoices(raw: String): Map<String, Int> {
        return runCatching {
            json.decodeFromString(ListSerializer(TasteChoicePayload.serializer()), raw)
                .associate { it.dimension to it.delta }
        }.getOrDefault(emptyMap())
    }

    private fun decodeTags(raw: String): List<String> {
        return runCatching {
            json.decodeFromString(ListSerializer(String.serializer()), raw)
        }.getOrDefault(emptyList())
    }

    /**
     * A recommendation exists only when a summary was stored. Missing or unreadable kept,
     * adjustment and grind columns default to empty lists or null.
     */
    private fun decodeAiRecommendation(shot: ShotEntity): DialInRecommendation? {
        val summary = shot.aiSummary ?: return null
        val kept = decodeAiKept(shot.aiKeptJson)
        val adjustments = decodeAiAdjustments(shot.aiAdjustJson)
        val grind = decodeAiGrind(shot.aiGrindJson)
        return DialInRecommendation(
            summary = summary,
            adjustments = adjustments,
            kept = kept,
            grindGuidance = grind
        )
    }

    /**
     * Keys that DialInParameter does not recognize are dropped rather than failing the whole list.
     */
    private fun decodeAiKept(raw: String?): List<DialInParameter> {
        if (raw == null) return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(String.serializer()), raw)
                .mapNotNull { DialInParameter.fromPersistenceKey(it) }
        }.getOrDefault(emptyList())
    }

    private fun decodeAiAdjustments(raw: String?): List<ParameterAdjustment> {
        if (raw == null) return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(ParameterAdjustment.serializer()), raw)
        }.getOrDefault(emptyList())
    }

    private fun decodeAiGrind(raw: String?): GrindGuidance? {
        if (raw == null) return null
        return runCatching {
            json.decodeFromString(GrindGuidance.serializer(), raw)
        }.getOrNull()
    }

    /**
     * One stored taste choice: a dimension name and its signed delta, as held in tasteChoicesJson.
     */
    @Serializable
    private data class TasteChoicePayload(
        val dimension: String,
        val delta: Int
    )
}
