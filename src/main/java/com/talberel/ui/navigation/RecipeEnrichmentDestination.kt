/*
 * Runs the recipe enrichment step of the shot flow. It restores a saved photo from the working
 * draft into the screen state, shows CoffeeRecipeEnrichmentScreen, and turns that screen's
 * callbacks into state updates and navigation. All data sits in MutableState holders passed in
 * from outside, so edits made here, such as to tags, the photo or a reset, reach the other
 * destinations that share those holders. Leaving by step selection, Home or Next first calls
 * persistDraftSnapshot with the shared state and then navigates. Next does this only after
 * validateRecipeEnrichment accepts the fields, and it requests the snapshot before step3Enabled is
 * set. Start over clears the shared state and navigates without saving.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentScreen
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.BeanComponentInputState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Owns none of its state: every holder is created by the caller, and this class only reads and
 * replaces their values, so another screen writing the same holder is seen here on the next
 * composition.
 */
internal class RecipeEnrichmentDestination(
    private val context: Context,
    private val recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    private val currentDraft: MutableState<WorkingDraft?>,
    private val shotFlowState: MutableState<ShotFlowStepState>,
    private val brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    private val starRating: MutableState<Int>,
    private val tasteNotes: MutableState<String>,
    private val tasteSelectedTags: MutableState<List<String>>,
    private val tasteAiEnabled: MutableState<Boolean>,
    private val aiRecommendation: MutableState<DialInRecommendation?>,
    private val shotParamsDraft: MutableState<ShotParamsDraft?>,
    private val repository: TalbeRelRepository
) {

    /**
     * The operator lets a caller use an instance like a composable function; the photo restore
     * below runs again on each composition, not once per navigation.
     */
    @Composable
    operator fun invoke(composableScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Restore photo from draft if needed
        if (recipeEnrichmentState.value.photoUri == null && currentDraft.value?.photoPath != null) {
            // The if condition has just read both values as non-null, and nothing in between
            // writes currentDraft, so the double-bang reads repeat that check.
            val draft = currentDraft.value!!
            val photoPath = draft.photoPath!!

            // The photo can be stored as a URI string, an absolute path or a bare filename, and
            // the when below turns each form into a Uri.
            Log.d("PhotoRestore", "Restoring photo: $photoPath")

            // Validate URI and get the actual URI to use
            val uriToUse = when {
                // Content or file URI - use as-is
                photoPath.startsWith("content://") || photoPath.startsWith("file://") -> {
                    // These strings are parsed without checking whether the file or content still
                    // exists.
                    Uri.parse(photoPath)
                }
                // Absolute file path - convert to file:// URI
                photoPath.contains("/") -> {
                    Uri.parse("file://$photoPath")
                }
                // Just a filename - build full file path
                else -> {
                    // A bare filename is looked up only under filesDir in EspressoDialIn/Recipes;
                    // a file stored anywhere else is not found.
                    val recipesDir = File(context.filesDir, "EspressoDialIn/Recipes")
                    val file = File(recipesDir, photoPath)
                    // This is the only branch that checks the file exists, and the only way
                    // uriToUse can be null.
                    if (file.exists()) {
                        Uri.fromFile(file)
                    } else {
                        null
                    }
                }
            }

            // When null, photoUri stays null, so the same lookup and the not-found log repeat on
            // every later composition while the draft still holds that path.
            if (uriToUse != null) {
                // Once photoUri is set, the outer condition fails on later compositions, so the
                // restore runs at most once per successful path.
                recipeEnrichmentState.value = recipeEnrichmentState.value.copy(photoUri = uriToUse)
                Log.d("PhotoRestore", "Photo restored to URI: $uriToUse")
            } else {
                Log.d("PhotoRestore", "Photo file not found: $photoPath")
            }
        } else {
            // This log runs on every composition where no restore is attempted, which includes
            // every recomposition after a successful restore.
            Log.d("PhotoRestore", "Photo not restored - photoUri: ${recipeEnrichmentState.value.photoUri}, currentDraft.photoPath: ${currentDraft.value?.photoPath}")
        }
        // Tag toggling relies on Set.add returning false for a tag already present, which then
        // removes it. The result is copied as a list into brewingSetupState so both screens show
        // the same tags. Custom tag input is cut to 24 characters. Restart keeps
        // availableCountries and starts setup with one empty bean component. Continue saves and
        // unlocks step 3 only after validation passes.
        CoffeeRecipeEnrichmentScreen(
                state = recipeEnrichmentState.value,
                stepState = shotFlowState.value,
                // Editing a field also clears its validation error
                onDescriptionChanged = { value ->
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(description = value, descriptionError = null)
                },
                onWebsiteChanged = { value ->
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(website = value, websiteError = null)
                },
                onPriceChanged = { value ->
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(pricePaid = value, priceError = null)
                },
                onToggleTag = { tag ->
                    val currentTags = recipeEnrichmentState.value.selectedTags.toMutableSet()
                    if (!currentTags.add(tag)) currentTags.remove(tag)
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(selectedTags = currentTags)
                    // Sync to brewingSetupState too
                    brewingSetupState.value = brewingSetupState.value.copy(selectedRoasterTags = currentTags.toList())
                },
                onCustomTagChanged = { value ->
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(customTag = value.take(24))
                },
                onAddCustomTag = {
                    val tag = recipeEnrichmentState.value.customTag.trim()
                    if (tag.isNotEmpty()) {
                        // Unlike onToggleTag, adding a tag that is already selected leaves it
                        // selected, because the set ignores the duplicate instead of removing it.
                        val currentTags = recipeEnrichmentState.value.selectedTags.toMutableSet()
                        currentTags.add(tag)
                        // customTag is cleared only in this branch, so blank or whitespace-only
                        // input stays in the field untouched.
                        recipeEnrichmentState.value = recipeEnrichmentState.value.copy(
                            selectedTags = currentTags,
                            customTag = ""
                        )
                        // Sync to brewingSetupState
                        brewingSetupState.value = brewingSetupState.value.copy(selectedRoasterTags = currentTags.toList())
                    }
                },
                onToggleShowAll = { showAll ->
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(showAllTags = showAll)
                },
                onPhotoPicked = { uri ->
                    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(photoUri = uri)
                    // A removed photo leaves the draft too, or the restore above brings it back.
                    if (uri == null) currentDraft.value = currentDraft.value?.copy(photoPath = null)
                },
                onStepSelected = { step ->
                    when (step) {
                        // Step 1 has no enabled flag to check, so it can always be reached from
                        // here.
                        1 -> {
                            // Exit to Coffee Rings Brewing Setup
                            persistDraftSnapshot(
                                scope, currentDraft, brewingSetupState, recipeEnrichmentState,
                                tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                                aiRecommendation, shotFlowState, shotParamsDraft, repository, context
                            )
                            // With inclusive false, entries above CoffeeBrewingSetup are popped
                            // and that entry is kept, so the existing setup screen is shown again
                            // rather than a new one.
                            navController.popBackStack(TalbeRelDestination.CoffeeBrewingSetup.route, false)
                        }
                        // Steps 3 to 5 each check their own flag in shotFlowState; a tap on a
                        // locked step does nothing, not even a save. Step 2, which is this screen,
                        // and any other number match no branch and are ignored.
                        3 -> {
                            // step3Enabled is set to true by onNext below, after validation
                            // passes.
                            if (shotFlowState.value.step3Enabled) {
                                persistDraftSnapshot(
                                    scope, currentDraft, brewingSetupState, recipeEnrichmentState,
                                    tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                                    aiRecommendation, shotFlowState, shotParamsDraft, repository, context
                                )
                                // navigate pushes a new ShotParameters entry on top of this
                                // screen, so going back returns here, unlike the pops used for
                                // step 1 and Home.
                                navController.navigate(TalbeRelDestination.ShotParameters.route)
                            }
                        }
                        4 -> {
                            // step4Enabled is not set anywhere in this file, so this branch
                            // depends on another destination having unlocked it in the shared
                            // shotFlowState.
                            if (shotFlowState.value.step4Enabled) {
                                // Each persistDraftSnapshot call in this file passes the same
                                // fourteen arguments in the same order, so any new piece of shared
                                // state has to be added to every call.
                                persistDraftSnapshot(
                                    scope, currentDraft, brewingSetupState, recipeEnrichmentState,
                                    tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                                    aiRecommendation, shotFlowState, shotParamsDraft, repository, context
                                )
                                // Like step 3, this pushes TasteEvaluation onto the back stack
                                // instead of popping to it.
                                navController.navigate(TalbeRelDestination.TasteEvaluation.route)
                            }
                        }
                        5 -> {
                            // step5Enabled, like step4Enabled, is never changed here and comes
                            // from the shared shotFlowState.
                            if (shotFlowState.value.step5Enabled) {
                                persistDraftSnapshot(
                                    scope, currentDraft, brewingSetupState, recipeEnrichmentState,
                                    tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                                    aiRecommendation, shotFlowState, shotParamsDraft, repository, context
                                )
                                // As with the other forward steps, the snapshot is requested
                                // before this navigate call, from the state this screen has just
                                // edited.
                                navController.navigate(TalbeRelDestination.AiSummary.route)
                            }
                        }
                    }
                },
                onHome = {
                    // Save and navigate to Startup
                    persistDraftSnapshot(
                        scope, currentDraft, brewingSetupState, recipeEnrichmentState,
                        tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                        aiRecommendation, shotFlowState, shotParamsDraft, repository, context
                    )
                    navController.popBackStack(TalbeRelDestination.Startup.route, false)
                },
                onStartOver = {
                    // Reset all state (keeping the loaded country list) and navigate to Step 1
                    brewingSetupState.value = CoffeeBrewingSetupState(
                        beanComponents = listOf(BeanComponentInputState()),
                        availableCountries = brewingSetupState.value.availableCountries
                    )
                    recipeEnrichmentState.value = CoffeeRecipeEnrichmentState()
                    shotFlowState.value = ShotFlowStepState()
                    // The draft, its shot parameters, taste and AI result go too, so nothing of the
                    // old brew (its photo among them) comes back in the new one.
                    currentDraft.value = null
                    shotParamsDraft.value = null
                    tasteChoices.value = defaultTasteChoices()
                    starRating.value = 0
                    tasteNotes.value = ""
                    tasteSelectedTags.value = emptyList()
                    aiRecommendation.value = null
                    navController.popBackStack(TalbeRelDestination.CoffeeBrewingSetup.route, false)
                },
                onNext = {
                    if (validateRecipeEnrichment(context, recipeEnrichmentState)) {
                        // Save the draft
                        persistDraftSnapshot(
                            scope, currentDraft, brewingSetupState, recipeEnrichmentState,
                            tasteChoices, starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                            aiRecommendation, shotFlowState, shotParamsDraft, repository, context
                        )
                        // Unlock Step 3
                        shotFlowState.value = shotFlowState.value.copy(
                            step3Enabled = true
                        )
                        // Navigate to Shot Parameters
                        navController.navigate(TalbeRelDestination.ShotParameters.route)
                    }
                }
        )
    }
}
