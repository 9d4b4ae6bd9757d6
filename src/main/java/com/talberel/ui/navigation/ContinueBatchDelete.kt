package com.talberel.ui.navigation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import com.talberel.R
import com.talberel.data.filesystem.DraftStore
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueInProgress
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import java.util.UUID

/**
 * Deletes the selected continue entries, gathering every snapshot file first and refreshing the
 * overview once at the end. Any failure sets one shared error message.
 */
internal suspend fun deleteContinueBatch(
    items: List<ContinueInProgress>,
    continueStateHolder: ContinueAnalysisStateHolder,
    context: Context,
    repository: TalbeRelRepository,
    currentDraftState: MutableState<WorkingDraft?>,
    useCases: SessionFlowUseCases,
    continuePrefs: SharedPreferences,
    latestOverviewState: MutableState<ContinueOverview?>,
    hasShownContinueTipState: MutableState<Boolean>,
    hasDraftToContinueState: MutableState<Boolean>
) {
    var hadError = false
    // A set, so a file shared by several selected items is deleted only once.
    val allSnapshotFiles = mutableSetOf<String>()
    val deletedItemKeys = mutableSetOf<Triple<UUID?, String?, String?>>()

    // First pass: collect all files and deleted item keys
    items.forEach { item ->
        if (item.id == WORKING_DRAFT_ID) {
            // The working-draft entry has no snapshot files, so it only clears the stored draft.
            runCatching {
                repository.clearDraft()
                currentDraftState.value = null
            }.onFailure { hadError = true }
        } else {
            deletedItemKeys.add(Triple(item.coffeeProductId, item.roaster, item.coffee))

            // Collect every snapshot that belongs to this coffee. The overview keeps only the
            // newest one per case, so the snapshot files themselves are listed.
            val snapshots = try { DraftStore(context).listContinuationSnapshots() } catch (_: Throwable) { null }
            // If the listing fails, this item's files are skipped without setting hadError.
            snapshots?.forEach { snapshot ->
                val product = snapshot.draft?.coffeeProduct
                if (Triple(product?.id, product?.roasterName, product?.productName) ==
                    Triple(item.coffeeProductId, item.roaster, item.coffee)) {
                    allSnapshotFiles.add(snapshot.file.name)
                    Log.d("BatchDelete", "Marking for deletion: ${snapshot.file.name} (${item.roaster} ${item.coffee})")
                }
            }
        }
    }

    // Delete all snapshot files first
    Log.d("BatchDelete", "Deleting ${allSnapshotFiles.size} total snapshot files")
    // Each deletion is isolated, so one failure does not stop the rest.
    allSnapshotFiles.forEach { fileName ->
        runCatching {
            useCases.deleteContinuationSnapshot(fileName)
            Log.d("BatchDelete", "Deleted: $fileName")
        }.onFailure { e ->
            Log.e("BatchDelete", "Failed to delete: $fileName", e)
            hadError = true
        }
    }

    // Then clear the working draft if it matches a deleted item
    val draft = currentDraftState.value
    if (deletedItemKeys.isNotEmpty() && draft != null) {
        // Missing product names become "", so this key only matches items whose roaster and coffee
        // equal "" rather than null.
        val draftKey = Triple(
            draft.coffeeProduct?.id,
            draft.coffeeProduct?.roasterName ?: "",
            draft.coffeeProduct?.productName ?: ""
        )
        if (deletedItemKeys.contains(draftKey)) {
            Log.d("BatchDelete", "Clearing working draft that matches deleted item: ${draftKey.second} ${draftKey.third}")
            runCatching {
                repository.clearDraft()
                currentDraftState.value = null
            }.onFailure { hadError = true }
        }
    }

    // Single refresh at the end
    refreshContinueOverview(
        holder = continueStateHolder,
        useCases = useCases,
        preferences = continuePrefs,
        currentDraftState = currentDraftState,
        context = context,
        latestOverviewState = latestOverviewState,
        hasShownContinueTipState = hasShownContinueTipState,
        hasDraftToContinueState = hasDraftToContinueState
    )

    // The refresh still runs after errors, so the list shows any partial deletions. The error is
    // set after it, since the refresh clears the holder's error.
    if (hadError) {
        continueStateHolder.setError(context.getString(R.string.continue_analysis_error_delete))
    }
}
