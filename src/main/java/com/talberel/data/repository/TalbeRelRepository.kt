/*
 * Declares the suspend operations for stored recipes, one working draft, logged shots, Uri-based
 * import and export, and the continue screen's data. Shots are addressed by id as they move
 * between logged, hidden and promoted-to-draft states, while cases are addressed by roaster and
 * coffee name.
 */
package com.talberel.data.repository

import android.net.Uri
import com.talberel.data.filesystem.ImportExportResult
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.WorkingDraft
import java.util.UUID

interface TalbeRelRepository {
    suspend fun loadRecipes(): List<SavedRecipe>
    suspend fun saveRecipe(recipe: SavedRecipe)
    suspend fun deleteRecipe(recipeId: UUID)
    suspend fun updateRecipeFavorite(recipeId: UUID, isFavorite: Boolean)
    /**
     * The result is nullable, so callers must handle a missing draft.
     */
    suspend fun loadDraft(): WorkingDraft?
    suspend fun saveDraft(draft: WorkingDraft)
    suspend fun clearDraft()
    /**
     * Roast level and machine class are passed as raw strings, and price as whole cents; only the
     * price may be null.
     */
    suspend fun logShot(
        session: DialInSession,
        shot: ShotEntry,
        roasterName: String,
        coffeeName: String,
        roastLevelRaw: String,
        machineClassRaw: String,
        pricePerKgCents: Int?,
    )
    suspend fun updateShotAi(
        shotId: UUID,
        updatedShot: ShotEntry,
    )
    /**
     * Export and import report their outcome as an ImportExportResult.
     */
    suspend fun exportAll(dest: Uri, recipes: List<SavedRecipe>): ImportExportResult
    suspend fun exportRecipe(dest: Uri, recipe: SavedRecipe): ImportExportResult
    suspend fun importPackage(uri: Uri): ImportExportResult
    suspend fun loadContinueOverview(): ContinueOverview
    /**
     * Reads the draft stored in the named snapshot file; the result may be null.
     */
    suspend fun loadContinuationSnapshot(fileName: String): WorkingDraft?
    suspend fun promoteHiddenShot(shotId: UUID): WorkingDraft?
    suspend fun hideShot(shotId: UUID)
    suspend fun unhideShot(shotId: UUID)
    suspend fun deleteShotPermanently(shotId: UUID)
    suspend fun deleteContinuationSnapshot(fileName: String)
    /**
     * Case operations take only roaster and coffee names, with no product id or drink.
     */
    suspend fun deleteCasePermanently(roaster: String, coffee: String)
    suspend fun hideCase(roaster: String, coffee: String)
}
