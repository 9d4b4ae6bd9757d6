/*
 * Moves a coffee-tasting session between a persisted WorkingDraft and the Compose states that the
 * shot-flow screens edit, and hosts the app's navigation graph. TalbeRelNavHost remembers every
 * shared MutableState, loads settings, loads the continue overview and saves a snapshot when the
 * app pauses or stops. It then passes these holders to NavHostContent, which gives each
 * destination the subset it uses. A draft reaches the screens through applyWorkingDraft, or
 * through resetFlowForNewDraft, which applies a draft and then clears most fields. It comes back
 * through buildDraftFromUi, which persistDraftSnapshot stores with the repository and a
 * DraftStore. The validation functions write error texts back into the form states, and the recipe
 * converters map between drafts and SavedRecipe.
 */
package com.talberel.ui.navigation

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.util.Patterns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.talberel.R
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.filesystem.DraftStore
import com.talberel.data.filesystem.RecipeFileStore
import com.talberel.data.repository.TalbeRelRepository
import com.talberel.data.repository.ContinueInProgress
import com.talberel.data.repository.ContinueOverview
import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AnalysisMode
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.SessionOrigin
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AiRunDraft
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.BeanComponent
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.ParameterAdjustment
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.ShotParamsDraft
import com.talberel.domain.model.TasteEvalDraft
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.offline.OfflineRecommendationKB
import com.talberel.domain.recommendation.OfflineRecommendationGateway
import com.talberel.domain.recommendation.RecommendationGateway
import com.talberel.domain.recommendation.RecommendationSource
import com.talberel.domain.usecase.FinalizeSessionUseCase
import com.talberel.domain.usecase.SessionFlowUseCases
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.screens.continueanalysis.ContinueAnalysisStateHolder
import com.talberel.ui.screens.shotflow.enrichment.CoffeeRecipeEnrichmentState
import com.talberel.ui.screens.shotflow.setup.BeanComponentInputState
import com.talberel.ui.screens.shotflow.setup.BeanCompositionModeState
import com.talberel.ui.screens.shotflow.setup.CoffeeBrewingSetupState
import com.talberel.ui.theme.TalbeRelTheme
import java.io.File
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Preference key for the flag that records whether the continue tip was dismissed. It is read once
 * at start into hasShownContinueTip and passed on to the destinations.
 */
internal const val CONTINUE_TIP_KEY = "continue_tip_shown"
/**
 * Name of the private SharedPreferences file that holds the continue-tip flag.
 */
private const val CONTINUE_TIP_PREFS = "continue_analysis_prefs"
/**
 * Key under which notifyCookbookSnackbar puts a message into the Cookbook back-stack entry's
 * savedStateHandle.
 */
internal const val COOKBOOK_SNACKBAR_KEY = "cookbookSnackbar"
/**
 * Key under which requestCookbookRefresh sets a true flag in the Cookbook back-stack entry's
 * savedStateHandle.
 */
internal const val REFRESH_COOKBOOK_KEY = "refreshCookbook"
/**
 * Used as both the id and the snapshot file name of the working-draft row in the continue list,
 * which keeps that row apart from rows built from continuation snapshots.
 */
internal const val WORKING_DRAFT_ID = "__working_draft__"

/**
 * Gives every TasteDimension the value BALANCED. This is the neutral starting point for an
 * evaluation and the baseline that buildDraftFromUi compares against to decide whether the user
 * changed anything.
 */
internal fun defaultTasteChoices(): Map<TasteDimension, TasteDelta> =
    TasteDimension.values().associateWith { TasteDelta.BALANCED }

/**
 * Starts from all-BALANCED and overlays the stored choices, so a dimension missing from the draft
 * stays BALANCED. Keys that fromPersistenceKey does not recognise are dropped. A null draft or
 * null stored map returns the defaults unchanged.
 */
internal fun tasteChoicesFromDraft(draft: TasteEvalDraft?): Map<TasteDimension, TasteDelta> {
    val base = defaultTasteChoices().toMutableMap()
    // Returns early when there is nothing stored. toMap gives back a read-only copy, not the
    // mutable working map.
    val stored = draft?.tasteChoices ?: return base.toMap()
    stored.mapNotNull { (key, value) ->
        TasteDimension.fromPersistenceKey(key)?.let { dimension ->
            dimension to TasteDelta.fromRaw(value)
        }
    }.forEach { (dimension, delta) ->
        base[dimension] = delta
    }
    return base.toMap()
}

/**
 * Only the analysis mode and two flags decide the result. For example, AUTO with an unverified key
 * and mock responses off gives false, while AI_ONLY with mocks on gives true even without a key.
 */
internal fun shouldUseAi(settings: AppSettings): Boolean =
    when (settings.analysisMode) {
        AnalysisMode.AI_ONLY, AnalysisMode.AUTO -> settings.apiKeyVerified || settings.useMockAIResponses
        AnalysisMode.OFFLINE_ONLY -> false
    }

/**
 * Turns the editable draft into ShotParameters for display and analysis. Pre-infusion seconds
 * become null when pre-infusion is off, and blank notes become null.
 */
internal fun ShotParamsDraft.toShotParameters(notes: String): ShotParameters =
    ShotParameters(
        brewTemperature = temperature,
        doseIn = dose,
        yieldOut = yield,
        shotTime = time,
        preInfusionUsed = preInfusionEnabled,
        preInfusionSeconds = if (preInfusionEnabled) preInfusionTime else null,
        grindSettingText = grindSetting,
        tasteNotes = notes.ifBlank { null },
    )

/**
 * A non-null existing draft is returned untouched. Otherwise defaults are built from settings: 93
 * °C, a dose equal to the basket size (or 18 g), double that as yield, and 30 s. For example, a 20
 * g basket gives dose 20 and yield 40. Pre-infusion is 3 s only when the policy is ALLOWED.
 */
internal fun defaultShotParamsDraft(settings: AppSettings, existing: ShotParamsDraft?): ShotParamsDraft {
    existing?.let { return it }
    val baseDose = settings.equipmentProfile.basketSizeGrams ?: 18.0
    val preInfusion = settings.preInfusionPolicy == PreInfusionPolicy.ALLOWED
    return ShotParamsDraft(
        temperature = 93.0,
        dose = baseDose,
        yield = baseDose * 2.0,
        time = 30.0,
        preInfusionEnabled = preInfusion,
        preInfusionTime = if (preInfusion) 3.0 else 0.0,
        grindSetting = "",
    )
}

/**
 * Chooses the snackbar text that tells the user which source produced the recommendation: online
 * AI, offline because AI was unavailable, or offline because settings prefer it.
 */
internal fun RecommendationSource.snackbarMessageRes(): Int =
    when (this) {
        RecommendationSource.ONLINE_AI -> R.string.analysis_snackbar_ai_ready
        RecommendationSource.OFFLINE_FALLBACK -> R.string.analysis_snackbar_offline_unavailable
        RecommendationSource.OFFLINE_PREFERRED -> R.string.analysis_snackbar_offline_settings
    }

/**
 * Preferred countries win when there is at least one. An empty preference list falls back to the
 * given defaults.
 */
internal fun AppSettings.toCountryOptions(defaultCountries: List<String>): List<String> =
    preferredCountries.takeIf { it.isNotEmpty() } ?: defaultCountries

/**
 * Reads the current settings out of the state holder and applies them to the draft. With no draft
 * argument, it starts from an empty WorkingDraft.
 */
internal fun workingDraftWithSettingsDefaults(
    appSettings: MutableState<AppSettings>,
    draft: WorkingDraft = WorkingDraft(),
): WorkingDraft = draft.withSettingsDefaults(appSettings.value)

/**
 * Forces drink type, milk type and the pre-infusion policy from settings onto the draft. Every
 * other shot value already present is kept.
 */
internal fun WorkingDraft.withSettingsDefaults(settings: AppSettings): WorkingDraft {
    val supportsMilk = settings.defaultDrinkType.requiresMilk
    // Milk is set only when the default drink requires it, falling back to COW when settings name
    // no milk. Otherwise milk is cleared.
    val milk = if (supportsMilk) (settings.defaultMilkType ?: MilkType.COW) else null
    val basket = settings.equipmentProfile.basketSizeGrams ?: 18.0
    val preInfusion = settings.preInfusionPolicy == PreInfusionPolicy.ALLOWED
    // When the draft has no shot yet, defaults are built just as defaultShotParamsDraft does. On
    // this branch shotParams is null, so grindSetting always ends up empty.
    val currentShot = shotParams ?: ShotParamsDraft(
        temperature = 93.0,
        dose = basket,
        yield = basket * 2.0,
        time = 30.0,
        preInfusionEnabled = preInfusion,
        preInfusionTime = if (preInfusion) 3.0 else 0.0,
        grindSetting = shotParams?.grindSetting ?: "",
    )
    // The policy overrides even an existing shot. ALLOWED keeps a positive time and otherwise uses
    // 3.0, so a stored 0 becomes 3.0. Any other policy turns pre-infusion off with time 0.
    val updatedShot = currentShot.copy(
        preInfusionEnabled = preInfusion,
        preInfusionTime = if (preInfusion) currentShot.preInfusionTime.takeIf { it > 0 } ?: 3.0 else 0.0,
    )
    return copy(
        drinkType = settings.defaultDrinkType,
        milkType = milk,
        shotParams = updatedShot,
    )
}

/**
 * Rebuilds an editable draft from a saved recipe so it can be resumed or brewed again. The
 * drinkType and milkType arguments override the recipe's values, and includeTasteEval decides
 * whether the recipe's evaluation is brought along.
 */
internal fun workingDraftFromRecipe(
    recipe: SavedRecipe,
    drinkType: DrinkType? = null,
    milkType: MilkType? = null,
    origin: SessionOrigin = SessionOrigin.RESUMED,
    includeTasteEval: Boolean = true,
): WorkingDraft {
    val shot = recipe.shotParameters
    // Each component is copied, so the draft's list holds instances separate from those in the
    // recipe.
    val beanComposition = recipe.coffeeProduct.beanComposition.map { component ->
        component.copy()
    }
    // preInfusionUsed is nullable and only true counts. When it is true but has no seconds, the
    // time becomes 0.0.
    val shotDraft = ShotParamsDraft(
        temperature = shot.brewTemperature,
        dose = shot.doseIn,
        yield = shot.yieldOut,
        time = shot.shotTime,
        preInfusionEnabled = shot.preInfusionUsed == true,
        preInfusionTime = if (shot.preInfusionUsed == true) shot.preInfusionSeconds ?: 0.0 else 0.0,
        grindSetting = recipe.grindSetting?.takeIf { it.isNotBlank() } ?: shot.grindSettingText,
    )

    // The restored evaluation always has AI analysis on. Missing taste choices become an empty
    // map, which tasteChoicesFromDraft turns into all-BALANCED.
    val tasteEval = if (includeTasteEval) {
        TasteEvalDraft(
            tasteChoices = recipe.tasteChoices ?: emptyMap(),
            selectedTags = recipe.tags,
            notes = recipe.finalTasteNotes ?: "",
            starRating = recipe.starRating,
            aiAnalysisEnabled = true,
        )
    } else {
        null
    }

    val resolvedDrink = drinkType ?: recipe.drinkType
    // Milk is kept only when the resolved drink requires it, so overriding with a drink that needs
    // no milk clears the milk.
    val resolvedMilk = if (resolvedDrink.requiresMilk) {
        milkType ?: recipe.milkType
    } else {
        null
    }

    Log.d("PhotoRestore", "workingDraftFromRecipe - recipe.imagePath: ${recipe.imagePath}")
    Log.d("PhotoRestore", "workingDraftFromRecipe - recipe.imageFilename: ${recipe.imageFilename}")

    // The copied component list goes into both the product and the draft. The photo prefers
    // imagePath over imageFilename, and the per-kg price prefers the recipe's value over the
    // product's. aiRun is reset, so no earlier recommendation carries over. baseShotId comes from
    // sourceShotId, so later persists reuse that id.
    return WorkingDraft(
        coffeeProduct = recipe.coffeeProduct.copy(
            beanComposition = beanComposition,
        ),
        roastLevel = recipe.coffeeProduct.roastLevel,
        beanComposition = beanComposition,
        shotParams = shotDraft,
        selectedRoasterTags = recipe.coffeeProduct.roasterTasteTags.toList(),
        photoPath = recipe.imagePath ?: recipe.imageFilename,
        tasteEval = tasteEval,
        drinkType = resolvedDrink,
        milkType = resolvedMilk,
        pricePerKgCents = recipe.pricePerKgCents ?: recipe.coffeeProduct.pricePerKgCents,
        uiPaidPriceCents = recipe.coffeeProduct.rawPriceCents,
        uiPackageSizeGrams = recipe.coffeeProduct.packageSizeGrams,
        sessionOrigin = origin,
        aiRun = null,
        baseShotId = recipe.sourceShotId,
    )
}

/**
 * Builds the first setup form from settings: one blank bean row, milk only when the default drink
 * needs it, and the country list from toCountryOptions.
 */
internal fun AppSettings.toBrewingSetupState(defaultCountries: List<String>): CoffeeBrewingSetupState {
    val defaultDrink = defaultDrinkType
    val defaultMilk = if (defaultDrink.requiresMilk) {
        defaultMilkType ?: MilkType.COW
    } else {
        null
    }
    return CoffeeBrewingSetupState(
        drinkType = defaultDrink,
        milkType = defaultMilk,
        beanComponents = listOf(BeanComponentInputState()),
        availableCountries = toCountryOptions(defaultCountries),
    )
}

internal fun defaultShotFlowState(): ShotFlowStepState =
    ShotFlowStepState()

/**
 * Applies transform to the current settings. Only when the result differs is the state replaced
 * and a save launched, so an edit that changes nothing writes nothing. The state changes at once,
 * before the launched save runs.
 */
internal fun MutableState<AppSettings>.update(
    scope: CoroutineScope,
    settingsStore: AppSettingsStore,
    transform: (AppSettings) -> AppSettings,
) {
    val updated = transform(value)
    if (updated != value) {
        value = updated
        scope.launch { settingsStore.save(updated) }
    }
}

internal fun setPreferredCountries(
    scope: CoroutineScope,
    appSettings: MutableState<AppSettings>,
    settingsStore: AppSettingsStore,
    preferredCountriesListener: MutableState<(List<String>) -> Unit>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    defaultCountries: List<String>,
    countries: List<String>,
) {
    // distinct drops repeated names and keeps the order in which they first appear.
    val sanitized = countries.distinct()
    appSettings.update(scope, settingsStore) { settings ->
        settings.copy(preferredCountries = sanitized)
    }
    // The listener receives the deduplicated list after the settings state has been updated.
    preferredCountriesListener.value(sanitized)
    // The country options are read from the settings that were just updated, so clearing the
    // preferences brings back the default countries.
    brewingSetupState.value = brewingSetupState.value.copy(
        availableCountries = appSettings.value.toCountryOptions(defaultCountries)
    )
}

/**
 * Loads a draft into every screen state. The order matters: the draft itself comes first, then
 * setup, enrichment, shot and taste states. The step flags at the end are computed from the states
 * just written, not from the draft.
 */
internal fun applyWorkingDraft(
    currentDraftState: MutableState<WorkingDraft?>,
    defaultCountries: List<String>,
    appSettings: MutableState<AppSettings>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    context: Context,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteNotes: MutableState<String>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    latestShotParameters: MutableState<ShotParameters?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    draft: WorkingDraft,
) {
    Log.d("PhotoRestore", "applyWorkingDraft called with photoPath: ${draft.photoPath}")

    currentDraftState.value = draft
    Log.d("PhotoRestore", "currentDraft set, photoPath: ${currentDraftState.value?.photoPath}")

    val coffee = draft.coffeeProduct

    // Bean rows come from the draft's own composition, else from its product's, else from none.
    // Percentages are converted to Float for the form.
    val beanState = draft.beanComposition
        .takeIf { it.isNotEmpty() }
        ?.map { component ->
            BeanComponentInputState(
                percentage = component.percentage.toFloat(),
                country = component.originCountry,
                processingMethod = component.processingMethod,
                beanType = component.beanType,
            )
        }
        ?: coffee?.beanComposition?.map { component ->
            BeanComponentInputState(
                percentage = component.percentage.toFloat(),
                country = component.originCountry,
                processingMethod = component.processingMethod,
                beanType = component.beanType,
            )
        }
        ?: emptyList()

    // Roaster tags follow the same fallback: the draft's selection, then the product's tags, then
    // an empty list.
    val roasterTagsState = draft.selectedRoasterTags
        .takeIf { it.isNotEmpty() }
        ?: coffee?.roasterTasteTags
        ?: emptyList()

    // More than one bean row selects BLEND mode. An empty list is replaced by one blank row so the
    // form always shows a row. Roast level falls back to MEDIUM.
    brewingSetupState.value = CoffeeBrewingSetupState(
        roasterName = coffee?.roasterName.orEmpty(),
        coffeeName = coffee?.productName.orEmpty(),
        drinkType = draft.drinkType,
        milkType = draft.milkType,
        roastLevel = draft.roastLevel
            ?: coffee?.roastLevel
            ?: RoastLevel.MEDIUM,
        beanMode = if (beanState.size > 1) BeanCompositionModeState.BLEND else BeanCompositionModeState.SINGLE_ORIGIN,
        beanComponents = beanState.ifEmpty { listOf(BeanComponentInputState()) },
        availableCountries = appSettings.value.toCountryOptions(defaultCountries),
        selectedRoasterTags = roasterTagsState,
    )

    // Builds a fresh enrichment state from the draft, so any error texts left from earlier
    // validation are gone.
    recipeEnrichmentState.value = CoffeeRecipeEnrichmentState(
        description = coffee?.description.orEmpty(),
        website = coffee?.website.orEmpty(),
        pricePaid = draft.uiPaidPriceCents?.let { cents -> String.format(Locale.getDefault(), "%.2f", cents / 100.0) }.orEmpty(),
        selectedTags = roasterTagsState.toSet(),
        photoUri = draft.photoPath?.let { path ->
            when {
                // Strings that are already content or file URIs are parsed as they are.
                path.startsWith("content://") || path.startsWith("file://") -> Uri.parse(path)
                // Any other value containing a slash is taken as an absolute file path and given
                // the file scheme.
                path.contains("/") -> Uri.parse("file://$path")
                else -> {
                    // A bare file name is looked up under the app's files directory. If the file
                    // is not there, the photo URI becomes null.
                    val photoFile = File(context.filesDir, "EspressoDialIn/Recipes/$path")
                    if (photoFile.exists()) Uri.fromFile(photoFile) else null
                }
            }
        },
    )

    shotParamsDraft.value = draft.shotParams
    tasteChoices.value = tasteChoicesFromDraft(draft.tasteEval)
    starRating.value = draft.tasteEval?.starRating ?: 0
    tasteSelectedTags.value = draft.tasteEval?.selectedTags ?: emptyList()
    tasteNotes.value = draft.tasteEval?.notes ?: ""
    // With no taste evaluation, AI analysis defaults to on.
    tasteAiEnabled.value = draft.tasteEval?.aiAnalysisEnabled ?: true
    // A draft without an AI run clears any recommendation shown earlier.
    aiRecommendation.value = draft.aiRun?.recommendation

    // When the draft has no shot parameters, the previous latestShotParameters are kept, not
    // cleared.
    latestShotParameters.value = draft.shotParams?.toShotParameters(tasteNotes.value) ?: latestShotParameters.value

    // Step 1 counts as filled only when both the roaster and coffee names are non-blank after the
    // setup state above was written.
    val hasCoffeeBasics = brewingSetupState.value.roasterName.isNotBlank() && brewingSetupState.value.coffeeName.isNotBlank()
    // Step 2 counts as filled when any single enrichment field has content, including a photo that
    // resolved to a URI.
    val step2Filled = recipeEnrichmentState.value.description.isNotBlank() ||
        recipeEnrichmentState.value.website.isNotBlank() ||
        recipeEnrichmentState.value.pricePaid.isNotBlank() ||
        recipeEnrichmentState.value.selectedTags.isNotEmpty() ||
        recipeEnrichmentState.value.photoUri != null
    val step3Filled = shotParamsDraft.value != null
    val step4Filled = draft.tasteEval != null
    val step5Filled = aiRecommendation.value != null
    // Step 4 can be opened only when the coffee basics exist and shot parameters are present.
    val step4Enabled = hasCoffeeBasics && step3Filled

    // Positional arguments: the five filled flags come first, in step order. They are followed by
    // true, hasCoffeeBasics, step4Enabled, and whether basics, shot and taste are all present.
    shotFlowState.value = ShotFlowStepState(
        hasCoffeeBasics,
        step2Filled,
        step3Filled,
        step4Filled,
        step5Filled,
        true,
        hasCoffeeBasics,
        step4Enabled,
        hasCoffeeBasics && step3Filled && step4Filled,
    )
}

/**
 * Trims and checks the setup form, normalises the bean rows and writes back a new state carrying
 * every error text. It returns true only when there are no errors. The caller has to read the
 * state again to see the changes.
 */
internal fun validateBrewingSetup(
    context: Context,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
): Boolean {
    val current = brewingSetupState.value
    val roaster = current.roasterName.trim()
    val coffee = current.coffeeName.trim()
    val components = current.beanComponents
    val componentErrors = mutableMapOf<UUID, String>()

    val roasterError = if (roaster.isEmpty()) context.getString(R.string.coffee_setup_roaster_error) else null
    val coffeeError = if (coffee.isEmpty()) context.getString(R.string.coffee_setup_coffee_error) else null
    // Milk is required only for drinks whose type requires it.
    val milkError = if (current.drinkType.requiresMilk && current.milkType == null) {
        context.getString(R.string.coffee_setup_milk_required_error)
    } else {
        null
    }

    var beanError: String? = null
    // Single origin keeps just the first row and forces it to 100 %. With no rows, a blank row at
    // 100 % is produced and the bean error is set.
    val normalizedComponents = when (current.beanMode) {
        BeanCompositionModeState.SINGLE_ORIGIN -> {
            val first = components.firstOrNull()
            if (first == null || first.country.trim().isEmpty()) {
                beanError = context.getString(R.string.coffee_setup_country_error)
                if (first != null) {
                    // The per-row error is added only when a row exists to attach it to; otherwise
                    // only the form-level bean error shows.
                    componentErrors[first.id] = context.getString(R.string.coffee_setup_country_error)
                }
            }
            listOf(first?.copy(percentage = 100f) ?: BeanComponentInputState(percentage = 100f))
        }
        BeanCompositionModeState.BLEND -> {
            // Components without a share and without a country count as empty rows
            val active = components.filter { it.percentage > 0.5f || it.country.isNotBlank() }
            if (active.isEmpty()) {
                beanError = context.getString(R.string.coffee_setup_beans_error)
            } else {
                // The active shares must add up to within one point of 100. For example, 60 + 39.5
                // = 99.5 passes, while 60 + 38 = 98 fails.
                val total = active.sumOf { it.percentage.toDouble() }
                beanError = if (abs(total - 100.0) > 1.0) context.getString(R.string.coffee_setup_beans_error) else null
                // Each active row without a country gets its own error, keyed by the row's id.
                active.forEach { component ->
                    if (component.country.trim().isEmpty()) {
                        componentErrors[component.id] = context.getString(R.string.coffee_setup_country_error)
                    }
                }
            }
            // When no row is active, all rows are kept so the user still sees the form. Shares are
            // clamped to 0–100 and at most three rows remain.
            active.ifEmpty { components }
                .map { it.copy(percentage = it.percentage.coerceIn(0f, 100f)) }
                .take(3)
        }
    }

    // Any form-level error, or any error on a single row, makes validation fail.
    val hasErrors = listOfNotNull(roasterError, coffeeError, milkError, beanError).isNotEmpty() ||
        componentErrors.isNotEmpty()

    // Passed by position, so the argument order has to match the constructor of
    // CoffeeBrewingSetupState. The names are stored trimmed and cut to 30 characters.
    brewingSetupState.value = CoffeeBrewingSetupState(
        roaster.take(30),
        roasterError,
        coffee.take(30),
        coffeeError,
        current.drinkType,
        current.milkType,
        milkError,
        current.roastLevel,
        current.beanMode,
        normalizedComponents,
        beanError,
        componentErrors,
        current.selectedRoasterTags,
        current.availableCountries,
        hasErrors,
    )
    return !hasErrors
}

/**
 * Both fields are optional. An empty website or price is never an error. The trimmed values are
 * written back together with the error texts.
 */
internal fun validateRecipeEnrichment(
    context: Context,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
): Boolean {
    val website = recipeEnrichmentState.value.website.trim()
    val price = recipeEnrichmentState.value.pricePaid.trim()

    // A non-empty website must match the platform's WEB_URL pattern.
    val websiteError = if (website.isNotEmpty() && !Patterns.WEB_URL.matcher(website).matches()) {
        context.getString(R.string.coffee_enrichment_website_error)
    } else {
        null
    }
    var priceError: String? = null
    if (price.isNotEmpty()) {
        // A comma is accepted as the decimal separator. For example, "12,50" parses to 12.5, while
        // "-1" or "abc" sets the price error.
        val parsed = price.replace(',', '.').toDoubleOrNull()
        if (parsed == null || parsed < 0.0) {
            priceError = context.getString(R.string.coffee_enrichment_price_error)
        }
    }

    recipeEnrichmentState.value = recipeEnrichmentState.value.copy(
        website = website,
        pricePaid = price,
        websiteError = websiteError,
        priceError = priceError,
    )
    return websiteError == null && priceError == null
}

/**
 * Starts a new session from the given draft. Settings defaults are applied, the draft is pushed
 * through applyWorkingDraft, and then everything except coffee identity and shot parameters is
 * cleared. currentDraft keeps the prepared draft that applyWorkingDraft stored.
 */
internal fun resetFlowForNewDraft(
    appSettings: MutableState<AppSettings>,
    currentDraftState: MutableState<WorkingDraft?>,
    defaultCountries: List<String>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    context: Context,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteNotes: MutableState<String>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    latestShotParameters: MutableState<ShotParameters?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    tasteSnackbarMessage: MutableState<String?>,
    draft: WorkingDraft,
) {
    val prepared = draft.withSettingsDefaults(appSettings.value)
    applyWorkingDraft(
        currentDraftState,
        defaultCountries,
        appSettings,
        brewingSetupState,
        context,
        recipeEnrichmentState,
        shotParamsDraft,
        tasteChoices,
        starRating,
        tasteSelectedTags,
        tasteNotes,
        tasteAiEnabled,
        aiRecommendation,
        latestShotParameters,
        shotFlowState,
        prepared,
    )
    // Sets the prepared shot again, so the shot form shows the settings-adjusted values.
    shotParamsDraft.value = prepared.shotParams
    brewingSetupState.value = brewingSetupState.value.copy(
        drinkType = prepared.drinkType,
        milkType = prepared.milkType,
        availableCountries = appSettings.value.toCountryOptions(defaultCountries),
    )
    // Enrichment and taste data from the draft are discarded on purpose. A new draft always starts
    // these screens empty.
    recipeEnrichmentState.value = CoffeeRecipeEnrichmentState()
    tasteChoices.value = defaultTasteChoices()
    tasteSelectedTags.value = emptyList()
    tasteNotes.value = ""
    // Unlike applyWorkingDraft, which defaults to on, the AI toggle here follows the current
    // settings.
    tasteAiEnabled.value = shouldUseAi(appSettings.value)
    starRating.value = 0
    aiRecommendation.value = null
    tasteSnackbarMessage.value = null
    // Clearing latestShotParameters drops the value that applyWorkingDraft derived from the draft.
    latestShotParameters.value = null
    // Only the sixth to eighth positions are true here, so each filled flag and the last position
    // start out false.
    shotFlowState.value = ShotFlowStepState(false, false, false, false, false, true, true, true, false)
}

/**
 * Reverses applyWorkingDraft. It reads the current form states and copies them over the given
 * draft. Where a form is empty, the draft's earlier value is kept, and fields not listed in the
 * final copy, such as baseShotId and sessionOrigin, pass through unchanged.
 */
internal fun buildDraftFromUi(
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteNotes: MutableState<String>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    draft: WorkingDraft,
): WorkingDraft {
    val roaster = brewingSetupState.value.roasterName.trim()
    val coffee = brewingSetupState.value.coffeeName.trim()
    // One non-blank name is enough to build a product. With both blank, the product becomes null.
    val hasCoffeeIdentity = !(roaster.isBlank() && coffee.isBlank())

    // Rows with no country, processing or bean type are dropped. The share is rounded and clamped.
    // For example, 49.6 % "Kenya" with blanks becomes Kenya, 50, "washed", "arabica".
    val beanComponents = brewingSetupState.value.beanComponents.mapNotNull { input ->
        val percentage = input.percentage.roundToInt().coerceIn(0, 100)
        val country = input.country.trim()
        val processing = input.processingMethod.trim()
        val beanType = input.beanType.trim()
        if (country.isBlank() && processing.isBlank() && beanType.isBlank()) {
            null
        } else {
            // Passed by position: country, share, processing, bean type.
            BeanComponent(
                country,
                percentage,
                processing.ifBlank { "washed" },
                beanType.ifBlank { "arabica" },
            )
        }
    }

    // The price text becomes cents. For example, "12,50" gives 12.5 and then 1250. Text that does
    // not parse gives null, and the draft's earlier cents are kept further down.
    val paidCents = recipeEnrichmentState.value.pricePaid.trim().replace(',', '.').toDoubleOrNull()
        ?.let { (it * 100).roundToInt() }

    val product = if (hasCoffeeIdentity) {
        val existing = draft.coffeeProduct
        // Id, created date, price fields, last use and favourite status come from the existing
        // product. Website and description fall back to the existing values when the form leaves
        // them blank.
        CoffeeProduct(
            id = existing?.id,
            roasterName = roaster,
            productName = coffee,
            website = recipeEnrichmentState.value.website.trim().ifBlank { null } ?: existing?.website,
            description = recipeEnrichmentState.value.description.trim().ifBlank { null } ?: existing?.description,
            roasterTasteTags = brewingSetupState.value.selectedRoasterTags,
            beanComposition = beanComponents.ifEmpty { existing?.beanComposition ?: emptyList() },
            roastLevel = brewingSetupState.value.roastLevel,
            createdDate = existing?.createdDate ?: Instant.now().toString(),
            pricePerKgCents = existing?.pricePerKgCents,
            rawPriceCents = existing?.rawPriceCents,
            packageSizeGrams = existing?.packageSizeGrams,
            lastUsed = existing?.lastUsed,
            isFavorite = existing?.isFavorite ?: false,
        )
    } else {
        null
    }

    // Stored as persistence keys and raw values, the same form that tasteChoicesFromDraft reads
    // back.
    val persistedChoices = tasteChoices.value.entries.associate { entry ->
        entry.key.persistenceKey to entry.value.rawValue
    }
    val hasNonBalancedChoice = persistedChoices.values.any { it != TasteDelta.BALANCED.rawValue }
    // A new evaluation is recorded only when the user changed something: a choice that is not
    // BALANCED, a rating, notes or tags. Otherwise the draft's earlier evaluation, which may be
    // null, stays in place.
    val tasteEval = if (
        hasNonBalancedChoice ||
        starRating.value != 0 ||
        tasteNotes.value.isNotBlank() ||
        tasteSelectedTags.value.isNotEmpty()
    ) {
        TasteEvalDraft(
            persistedChoices,
            tasteSelectedTags.value,
            tasteNotes.value,
            starRating.value,
            tasteAiEnabled.value,
        )
    } else {
        draft.tasteEval
    }

    val recommendation = aiRecommendation.value
    // A current recommendation replaces the one inside the existing run and keeps the run's other
    // fields. Without a recommendation, the old run survives only while step 5 is marked filled;
    // otherwise it is cleared.
    val aiRun = if (recommendation != null) {
        draft.aiRun?.copy(recommendation = recommendation) ?: AiRunDraft(recommendation = recommendation)
    } else if (shotFlowState.value.step5Filled) {
        draft.aiRun
    } else {
        null
    }

    // The URI chosen in the form wins over the stored path.
    val photoPath = recipeEnrichmentState.value.photoUri?.toString() ?: draft.photoPath

    return draft.copy(
        coffeeProduct = product,
        roastLevel = brewingSetupState.value.roastLevel,
        beanComposition = beanComponents.ifEmpty { draft.beanComposition },
        shotParams = shotParamsDraft.value ?: draft.shotParams,
        selectedRoasterTags = brewingSetupState.value.selectedRoasterTags,
        photoPath = photoPath,
        tasteEval = tasteEval,
        drinkType = brewingSetupState.value.drinkType,
        milkType = brewingSetupState.value.milkType,
        uiPaidPriceCents = paidCents ?: draft.uiPaidPriceCents,
        aiRun = aiRun,
    )
}

/**
 * Root composable. Every state shared across destinations is remembered here, so it outlives
 * navigation between screens. Only the continue-tip flag is saveable; the rest is rebuilt from
 * scratch when the composition is recreated.
 */
@Composable
fun TalbeRelNavHost(
    navController: NavHostController,
    repository: TalbeRelRepository,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Built once per composition and handed to the two destinations that show a recipe.
    val sampleRecipe = remember {
        SavedRecipe(
            coffeeProduct = CoffeeProduct(
                roasterName = "Sample Roaster",
                productName = "House Blend",
                createdDate = Instant.now().toString(),
            ),
            shotParameters = ShotParameters(
                brewTemperature = 93.0,
                doseIn = 18.0,
                yieldOut = 36.0,
                shotTime = 30.0,
                preInfusionUsed = false,
                preInfusionSeconds = null,
            ),
            createdDate = Instant.now().toString(),
        )
    }
    val selectedRecipe = remember { mutableStateOf<SavedRecipe?>(null) }
    val exportTargetRecipe = remember { mutableStateOf<SavedRecipe?>(null) }
    // Opens a folder picker for exporting a recipe. The result is handled only when a target
    // recipe was set and a folder was chosen.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocumentTree(),
    ) { uri ->
        val target = exportTargetRecipe.value
        if (target != null && uri != null) {
            // The persistable permission request is wrapped in runCatching, so a failure there
            // still lets the export go ahead.
            runCatching {
                val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                context.contentResolver.takePersistableUriPermission(uri, flags)
            }
            coroutineScope.launch {
                exportRecipeAndNotify(repository, uri, target, context, navController)
            }
        }
        // The target is cleared after every result, including a cancelled picker, so a later pick
        // never exports a stale recipe.
        exportTargetRecipe.value = null
    }
    val tasteChoices = remember { mutableStateOf(defaultTasteChoices()) }
    val starRating = remember { mutableStateOf(0) }
    val tasteSelectedTags = remember { mutableStateOf<List<String>>(emptyList()) }
    val tasteNotes = remember { mutableStateOf("") }
    val tasteAiEnabled = remember { mutableStateOf(true) }
    val aiRecommendation = remember { mutableStateOf<DialInRecommendation?>(null) }
    val tasteSnackbarMessage = remember { mutableStateOf<String?>(null) }
    val hasDraftToContinue = remember { mutableStateOf(false) }
    val enableDecorativeBackground = remember { mutableStateOf(true) }
    val holder = remember { ContinueAnalysisStateHolder() }
    val preferences = remember(context) {
        context.getSharedPreferences(CONTINUE_TIP_PREFS, Context.MODE_PRIVATE)
    }
    // Starts from the stored preference and then survives configuration changes on its own.
    val hasShownContinueTip = rememberSaveable {
        mutableStateOf(preferences.getBoolean(CONTINUE_TIP_KEY, false))
    }

    // Keyed on the repository, so a new repository gets new use cases. The continue-overview load
    // further down is keyed on the use cases and therefore runs again.
    val useCases = remember(repository) { SessionFlowUseCases(repository) }
    // The recommendation gateway passed to the taste-evaluation destination is the offline one.
    val recommendationGateway: RecommendationGateway = remember { OfflineRecommendationGateway() }
    val defaultCountries = remember { listOf("Brazil", "Ethiopia", "Colombia") }
    val settingsStore = remember { AppSettingsStore(context) }
    // Starts from AppSettings defaults until the launched load finishes. A null load result keeps
    // the defaults.
    val appSettings = remember { mutableStateOf(AppSettings()) }
    LaunchedEffect(settingsStore) {
        appSettings.value = settingsStore.load() ?: AppSettings()
    }
    val latestOverview = remember { mutableStateOf<ContinueOverview?>(null) }
    val currentDraft = remember { mutableStateOf<WorkingDraft?>(null) }
    val shotParamsDraft = remember { mutableStateOf<ShotParamsDraft?>(null) }
    val latestShotParameters = remember { mutableStateOf<ShotParameters?>(null) }
    val preferredCountriesListener = remember { mutableStateOf<(List<String>) -> Unit>({ }) }
    // Created from whatever settings exist on first composition, which can still be the defaults.
    // The effect below corrects the country list once stored preferences arrive.
    val brewingSetupState = remember { mutableStateOf(appSettings.value.toBrewingSetupState(defaultCountries)) }
    val recipeEnrichmentState = remember { mutableStateOf(CoffeeRecipeEnrichmentState()) }
    val shotFlowState = remember { mutableStateOf(defaultShotFlowState()) }

    // Keyed on the preferred countries, so it runs again each time they change and rebuilds only
    // the country options.
    LaunchedEffect(appSettings.value.preferredCountries) {
        brewingSetupState.value = brewingSetupState.value.copy(
            availableCountries = appSettings.value.toCountryOptions(defaultCountries),
        )
    }

    // Fills the continue overview once for each use-case instance.
    LaunchedEffect(useCases) {
        refreshContinueOverview(
            holder,
            useCases,
            preferences,
            currentDraft,
            context,
            latestOverview,
            hasShownContinueTip,
            hasDraftToContinue,
        )
    }

    // Save the in-progress draft when the app goes to the background
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Both events trigger a save, so a single trip to the background can persist the
                // draft twice.
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    // Saves when either name was typed in the form, or when the current draft
                    // already names both roaster and coffee.
                    val hasMeaningfulFlowData = brewingSetupState.value.roasterName.isNotBlank() ||
                        brewingSetupState.value.coffeeName.isNotBlank() ||
                        (
                            !currentDraft.value?.coffeeProduct?.roasterName.isNullOrBlank() &&
                                !currentDraft.value?.coffeeProduct?.productName.isNullOrBlank()
                            )

                    if (hasMeaningfulFlowData) {
                        Log.d("LifecyclePersistence", "App going to background, saving draft")
                        // Uses the default draft argument, so the UI is merged over currentDraft.
                        persistDraftSnapshot(
                            coroutineScope,
                            currentDraft,
                            brewingSetupState,
                            recipeEnrichmentState,
                            tasteChoices,
                            starRating,
                            tasteNotes,
                            tasteSelectedTags,
                            tasteAiEnabled,
                            aiRecommendation,
                            shotFlowState,
                            shotParamsDraft,
                            repository,
                            context,
                        )
                    } else {
                        Log.d("LifecyclePersistence", "App going to background, no new work to save")
                    }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when the effect leaves the composition or when lifecycleOwner
        // changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The theme follows the appearance setting, so changing it recomposes the whole graph.
    TalbeRelTheme(appSettings.value.appearanceMode) {
        Surface(color = MaterialTheme.colorScheme.background) {
            NavHostContent(
                navController = navController,
                holder = holder,
                useCases = useCases,
                preferences = preferences,
                currentDraft = currentDraft,
                context = context,
                latestOverview = latestOverview,
                hasShownContinueTip = hasShownContinueTip,
                hasDraftToContinue = hasDraftToContinue,
                enableDecorativeBackground = enableDecorativeBackground,
                coroutineScope = coroutineScope,
                appSettings = appSettings,
                defaultCountries = defaultCountries,
                brewingSetupState = brewingSetupState,
                recipeEnrichmentState = recipeEnrichmentState,
                shotParamsDraft = shotParamsDraft,
                tasteChoices = tasteChoices,
                starRating = starRating,
                tasteSelectedTags = tasteSelectedTags,
                tasteNotes = tasteNotes,
                tasteAiEnabled = tasteAiEnabled,
                aiRecommendation = aiRecommendation,
                latestShotParameters = latestShotParameters,
                shotFlowState = shotFlowState,
                tasteSnackbarMessage = tasteSnackbarMessage,
                repository = repository,
                selectedRecipe = selectedRecipe,
                settingsStore = settingsStore,
                preferredCountriesObserver = preferredCountriesListener,
                sampleRecipe = sampleRecipe,
                exportLauncher = exportLauncher,
                exportTargetRecipe = exportTargetRecipe,
                recommendationGateway = recommendationGateway,
            )
        }
    }
}

/**
 * Merges the UI over draft, which defaults to currentDraft, gives the result a stable shot id and
 * stores it in currentDraft right away. The repository save, and the continuation file when the
 * product is named, run later in a coroutine.
 */
internal fun persistDraftSnapshot(
    coroutineScope: CoroutineScope,
    currentDraftState: MutableState<WorkingDraft?>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteNotes: MutableState<String>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    repository: TalbeRelRepository,
    context: Context,
    draft: WorkingDraft? = currentDraftState.value,
) {
    // Logs the caller's class and method, taken from index 3 of the current thread's stack trace.
    Log.d(
        "ContinuationSnapshot",
        "persistDraftSnapshot() called from: ${Thread.currentThread().stackTrace[3].className}." +
            Thread.currentThread().stackTrace[3].methodName,
    )
    val built = buildDraftFromUi(
        brewingSetupState,
        recipeEnrichmentState,
        tasteChoices,
        starRating,
        tasteNotes,
        tasteSelectedTags,
        tasteAiEnabled,
        aiRecommendation,
        shotFlowState,
        shotParamsDraft,
        draft ?: WorkingDraft(),
    )
    // A draft's shot id is made on its first persist and kept: its snapshot, the shot its save
    // logs and the saved recipe's sourceShotId all use it, so each draft keeps one file.
    val shotId = built.baseShotId ?: UUID.randomUUID()
    val merged = built.copy(baseShotId = shotId)
    // The state is updated before the launch, so a second call in the same frame finds baseShotId
    // already set and does not make a new id.
    currentDraftState.value = merged
    coroutineScope.launch {
        // The repository always receives the draft. The continuation snapshot below is written
        // only for named coffees.
        repository.saveDraft(merged)
        val product = merged.coffeeProduct
        // Only drafts that identify a coffee get a continuation snapshot
        if (product != null && product.roasterName.isNotBlank() && product.productName.isNotBlank()) {
            DraftStore(context).saveContinuation(shotId, merged)
        }
    }
}

/**
 * Applies the chosen recommendation adjustments to the shot, updates the shot states and then
 * persists a snapshot. An empty list changes nothing and saves nothing.
 */
internal fun applySelectedAdjustments(
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    appSettings: MutableState<AppSettings>,
    tasteNotes: MutableState<String>,
    latestShotParameters: MutableState<ShotParameters?>,
    currentDraft: MutableState<WorkingDraft?>,
    coroutineScope: CoroutineScope,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    repository: TalbeRelRepository,
    context: Context,
    adjustments: List<ParameterAdjustment>,
) {
    if (adjustments.isEmpty()) return

    // When no shot draft exists, defaultShotParamsDraft receives a null existing draft and so
    // returns the settings defaults.
    val baseline = shotParamsDraft.value ?: defaultShotParamsDraft(appSettings.value, shotParamsDraft.value)
    var updatedTemperature = baseline.temperature
    var updatedDose = baseline.dose
    var updatedYield = baseline.yield
    var updatedTime = baseline.time
    var updatedPreEnabled = baseline.preInfusionEnabled
    var updatedPreTime = baseline.preInfusionTime

    // Each target text is parsed into a number and clamped into the matching UI range. A target
    // that does not parse leaves the value alone. When two adjustments touch the same parameter,
    // the later one wins.
    adjustments.forEach { adjustment ->
        val targetText = adjustment.targetValue
        when (adjustment.parameter) {
            DialInParameter.BREW_TEMPERATURE -> {
                parseTargetValue(targetText)?.also { parsed ->
                    updatedTemperature = parsed.coerceIn(OfflineRecommendationKB.Limits.UI_TEMP_RANGE)
                }
            }
            DialInParameter.DOSE_IN -> {
                parseTargetValue(targetText)?.also { parsed ->
                    updatedDose = parsed.coerceIn(OfflineRecommendationKB.Limits.UI_DOSE_RANGE)
                }
            }
            DialInParameter.YIELD_OUT -> {
                parseTargetValue(targetText)?.also { parsed ->
                    updatedYield = parsed.coerceIn(OfflineRecommendationKB.Limits.UI_YIELD_RANGE)
                }
            }
            DialInParameter.SHOT_TIME -> {
                parseTargetValue(targetText)?.also { parsed ->
                    updatedTime = parsed.coerceIn(OfflineRecommendationKB.Limits.UI_TIME_RANGE)
                }
            }
            DialInParameter.PRE_INFUSION -> {
                // The lowercased text is checked for "off", so "Turn OFF" disables pre-infusion as
                // well.
                val normalized = targetText?.lowercase(Locale.getDefault()) ?: ""
                val numeric = parseTargetValue(targetText)
                // Without a number, only a decrease turns pre-infusion off; anything else keeps it as is
                if (normalized.contains("off") || (numeric != null && numeric <= 0.0) ||
                    (numeric == null && adjustment.direction == AdjustmentDirection.DECREASE)
                ) {
                    updatedPreEnabled = false
                    updatedPreTime = 0.0
                } else if (numeric != null) {
                    // A positive number turns pre-infusion on, clamped into its UI range. For
                    // example, "5 s" gives 5 when 5 is inside that range.
                    updatedPreEnabled = true
                    updatedPreTime = numeric.coerceIn(OfflineRecommendationKB.Limits.UI_PRE_INF_RANGE)
                }
            }
        }
    }

    // Pre-infusion stays on only with a positive time. A baseline that is on with time 0 and gets
    // no adjustment ends up off.
    val updatedPreInfusionEnabled = updatedPreEnabled && updatedPreTime > 0.0

    val updatedShotDraft = baseline.copy(
        temperature = updatedTemperature,
        dose = updatedDose,
        yield = updatedYield,
        time = updatedTime,
        preInfusionEnabled = updatedPreInfusionEnabled,
        preInfusionTime = if (updatedPreInfusionEnabled) updatedPreTime else 0.0,
    )

    shotParamsDraft.value = updatedShotDraft
    latestShotParameters.value = updatedShotDraft.toShotParameters(tasteNotes.value)

    // The updated shot is copied into the current draft, or into an empty draft when none exists.
    val draftBase = currentDraft.value ?: WorkingDraft()
    val updatedDraft = draftBase.copy(shotParams = updatedShotDraft)
    currentDraft.value = updatedDraft

    // The updated draft is passed as the base, so buildDraftFromUi overlays the forms on a draft
    // that already holds the new shot.
    persistDraftSnapshot(
        coroutineScope = coroutineScope,
        currentDraftState = currentDraft,
        brewingSetupState = brewingSetupState,
        recipeEnrichmentState = recipeEnrichmentState,
        tasteChoices = tasteChoices,
        starRating = starRating,
        tasteNotes = tasteNotes,
        tasteSelectedTags = tasteSelectedTags,
        tasteAiEnabled = tasteAiEnabled,
        aiRecommendation = aiRecommendation,
        shotFlowState = shotFlowState,
        shotParamsDraft = shotParamsDraft,
        repository = repository,
        context = context,
        draft = updatedDraft,
    )
}

/**
 * Runs the finalize use case in the given scope and calls onComplete only after it returns. If the
 * use case throws, onComplete is skipped.
 */
internal fun finalizeSession(
    coroutineScope: CoroutineScope,
    useCases: SessionFlowUseCases,
    parameters: FinalizeSessionUseCase.Params = FinalizeSessionUseCase.Params(),
    onComplete: () -> Unit = {},
) {
    coroutineScope.launch {
        useCases.finalizeSession(parameters)
        onComplete()
    }
}

/**
 * Turns the working draft into a continue-list row. It returns null when a continuation snapshot
 * with the same non-null baseShotId is at least as new.
 */
internal fun workingDraftAsInProgress(
    context: Context,
    draft: WorkingDraft,
    existingInProgress: List<ContinueInProgress> = emptyList(),
): ContinueInProgress? {
    val draftFile = RecipeFileStore(context).workingDraftFile()
    val coffee = draft.coffeeProduct
    // With no product, placeholder strings stand in for roaster and coffee. A product whose names
    // are blank keeps those blank names.
    val roaster = coffee?.roasterName
        ?: context.getString(R.string.continue_analysis_draft_subtitle_placeholder)
    val coffeeLabel = coffee?.productName
        ?: context.getString(R.string.continue_analysis_draft_title)
    // The row's time is the draft file's last-modified time. When the file does not exist, the
    // current time is used instead.
    val modified = draftFile.takeIf { it.exists() }?.lastModified()
        ?: System.currentTimeMillis()

    // The match requires a non-null baseShotId, so a draft without an id never matches a snapshot.
    val existingContinuation = existingInProgress.find {
        it.baseShotId == draft.baseShotId && draft.baseShotId != null
    }
    // The working draft is hidden when a continuation with the same non-null baseShotId is not
    // older. Both files are written together, often within one clock tick.
    if (existingContinuation != null && existingContinuation.modifiedAtMillis >= modified) {
        Log.d("UIDebug", "Skipping working draft - newer continuation snapshot exists for baseShotId: ${draft.baseShotId}")
        return null
    }

    // The row points at the working-draft file and is always marked as not product-level.
    return ContinueInProgress(
        id = WORKING_DRAFT_ID,
        roaster = roaster,
        coffee = coffeeLabel,
        drinkType = draft.drinkType,
        milkType = draft.milkType,
        snapshotFileName = WORKING_DRAFT_ID,
        snapshotPath = draftFile.absolutePath,
        modifiedAtMillis = modified,
        pendingPhotoFilename = draft.pendingPhotoFilename,
        photoPath = draft.photoPath,
        coffeeProductId = coffee?.id,
        baseShotId = draft.baseShotId,
        isProductLevel = false,
    )
}

/**
 * Publishes a loaded overview to the continue screen and to the shared states. The overview's
 * draft fills currentDraft only when that state is empty, so a draft already open in the UI is
 * never replaced.
 */
internal fun applyOverviewToState(
    preferences: SharedPreferences,
    holder: ContinueAnalysisStateHolder,
    currentDraftState: MutableState<WorkingDraft?>,
    context: Context,
    latestOverviewState: MutableState<ContinueOverview?>,
    hasShownContinueTipState: MutableState<Boolean>,
    hasDraftToContinueState: MutableState<Boolean>,
    overview: ContinueOverview,
) {
    val draft = overview.workingDraft
    if (draft != null && currentDraftState.value == null) {
        currentDraftState.value = draft
    }

    // The working-draft row comes first, followed by the snapshots. For example, two snapshots
    // plus a newer draft give three rows. If a snapshot with the draft's id is as new, only the
    // two snapshots remain.
    val inProgressWithDraft = buildList {
        draft?.let { workingDraft ->
            workingDraftAsInProgress(context, workingDraft, overview.inProgress)?.let(::add)
        }
        addAll(overview.inProgress)
    }

    val updatedOverview = overview.copy(inProgress = inProgressWithDraft)
    latestOverviewState.value = updatedOverview

    // The tip shows until it is dismissed on the Continue screen, which writes the flag to
    // preferences. Refreshes run on Startup too, so writing it here spent it unseen.
    val shouldShowTip = !hasShownContinueTipState.value &&
        (updatedOverview.inProgress.isNotEmpty() || updatedOverview.recentGroups.isNotEmpty())

    // The holder receives the merged list and the tip decision together.
    holder.setOverview(updatedOverview, shouldShowTip)
    // Continuing is offered when there is any in-progress row or any recent group, which is the
    // same content test the tip uses.
    hasDraftToContinueState.value =
        updatedOverview.inProgress.isNotEmpty() || updatedOverview.recentGroups.isNotEmpty()
}

/**
 * Puts the holder into loading, loads the overview and applies it. On any failure it clears the
 * stored overview, shows the loading error and turns off the continue offer.
 */
internal suspend fun refreshContinueOverview(
    holder: ContinueAnalysisStateHolder,
    useCases: SessionFlowUseCases,
    preferences: SharedPreferences,
    currentDraftState: MutableState<WorkingDraft?>,
    context: Context,
    latestOverviewState: MutableState<ContinueOverview?>,
    hasShownContinueTipState: MutableState<Boolean>,
    hasDraftToContinueState: MutableState<Boolean>,
) {
    holder.setLoading()
    runCatching { useCases.loadContinueOverview() }
        .onSuccess { overview ->
            applyOverviewToState(
                preferences = preferences,
                holder = holder,
                currentDraftState = currentDraftState,
                context = context,
                latestOverviewState = latestOverviewState,
                hasShownContinueTipState = hasShownContinueTipState,
                hasDraftToContinueState = hasDraftToContinueState,
                overview = overview,
            )
        }
        .onFailure {
            latestOverviewState.value = null
            val message = context.getString(R.string.continue_analysis_error_loading)
            holder.setError(message)
            hasDraftToContinueState.value = false
        }
}

/**
 * Builds a recipe to save from a finished draft. error() throws IllegalStateException when the
 * product or the shot is missing, so callers have to make sure both exist.
 */
internal fun WorkingDraft.toSavedRecipe(): SavedRecipe {
    val coffee = coffeeProduct ?: error("Missing coffee product")
    val shotDraft = shotParams ?: error("Missing shot parameters")
    val notes = tasteEval?.notes?.takeIf { it.isNotBlank() }
    // Pre-infusion seconds are kept only when pre-infusion is on. Notes are shared with
    // finalTasteNotes and become null when blank.
    val shotParameters = ShotParameters(
        brewTemperature = shotDraft.temperature,
        doseIn = shotDraft.dose,
        yieldOut = shotDraft.yield,
        shotTime = shotDraft.time,
        preInfusionUsed = shotDraft.preInfusionEnabled,
        preInfusionSeconds = if (shotDraft.preInfusionEnabled) shotDraft.preInfusionTime else null,
        grindSettingText = shotDraft.grindSetting,
        tasteNotes = notes,
    )

    // The draft's own composition wins; when it is empty, the product's composition is used.
    val resolvedBeanComposition = if (beanComposition.isNotEmpty()) {
        beanComposition
    } else {
        coffee.beanComposition
    }

    // Values held on the draft override the product's price and package fields. lastUsed and
    // createdDate are both set to now. sourceShotId prefers the AI run's id over baseShotId, and
    // an empty choice map is stored as null.
    return SavedRecipe(
        drinkType = drinkType,
        milkType = milkType,
        shotParameters = shotParameters,
        grindSetting = shotDraft.grindSetting.ifBlank { null },
        coffeeProduct = coffee.copy(
            beanComposition = resolvedBeanComposition,
            roastLevel = roastLevel ?: coffee.roastLevel,
            pricePerKgCents = pricePerKgCents ?: coffee.pricePerKgCents,
            rawPriceCents = uiPaidPriceCents ?: coffee.rawPriceCents,
            packageSizeGrams = uiPackageSizeGrams ?: coffee.packageSizeGrams,
            lastUsed = Instant.now().toString(),
        ),
        imagePath = photoPath,
        starRating = tasteEval?.starRating ?: 0,
        isFavorite = coffee.isFavorite,
        tags = tasteEval?.selectedTags ?: emptyList(),
        finalTasteNotes = notes,
        sourceShotId = aiRun?.sourceShotId ?: baseShotId,
        tasteChoices = tasteEval?.tasteChoices?.takeIf { it.isNotEmpty() },
        pricePerKgCents = pricePerKgCents ?: coffee.pricePerKgCents,
        createdDate = Instant.now().toString(),
    )
}

internal fun parseTargetValue(target: String?): Double? {
    if (target.isNullOrBlank()) return null
    // A yield target carries its ratio in brackets, "37.0 g (→≈1:2.06)"; that part is cut off
    // before the number is read, or its digits would be merged in.
    val normalized = target.substringBefore('(').replace(',', '.')
    // Only digits, dots and minus signs are kept. "93,5 °C" gives 93.5. "-2 s" gives -2.0. "18-19
    // g" becomes "18-19", which does not parse. "off" becomes empty.
    val numeric = normalized.filter { it.isDigit() || it == '.' || it == '-' }
    // Empty or unparsable text gives null, which callers take as "no numeric target".
    return numeric.takeIf { it.isNotBlank() }?.toDoubleOrNull()
}

/**
 * The message goes into the Cookbook entry's savedStateHandle. getBackStackEntry throws when
 * Cookbook is not on the back stack, and runCatching turns that into doing nothing.
 */
internal fun notifyCookbookSnackbar(controller: NavHostController, message: String?) {
    runCatching {
        controller.getBackStackEntry(TalbeRelDestination.Cookbook.route)
            .savedStateHandle[COOKBOOK_SNACKBAR_KEY] = message
    }
}

/**
 * Sets the refresh flag in the same way. Nothing happens when Cookbook is not on the back stack.
 */
internal fun requestCookbookRefresh(controller: NavHostController) {
    runCatching {
        controller.getBackStackEntry(TalbeRelDestination.Cookbook.route)
            .savedStateHandle[REFRESH_COOKBOOK_KEY] = true
    }
}

/**
 * Registers every route. Most destination helpers are called to get a content function, which is
 * then invoked with the composable's scope and back-stack entry. Each helper receives the shared
 * states it reads or writes.
 */
@Composable
private fun NavHostContent(
    navController: NavHostController,
    holder: ContinueAnalysisStateHolder,
    useCases: SessionFlowUseCases,
    preferences: SharedPreferences,
    currentDraft: MutableState<WorkingDraft?>,
    context: Context,
    latestOverview: MutableState<ContinueOverview?>,
    hasShownContinueTip: MutableState<Boolean>,
    hasDraftToContinue: MutableState<Boolean>,
    enableDecorativeBackground: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    appSettings: MutableState<AppSettings>,
    defaultCountries: List<String>,
    brewingSetupState: MutableState<CoffeeBrewingSetupState>,
    recipeEnrichmentState: MutableState<CoffeeRecipeEnrichmentState>,
    shotParamsDraft: MutableState<ShotParamsDraft?>,
    tasteChoices: MutableState<Map<TasteDimension, TasteDelta>>,
    starRating: MutableState<Int>,
    tasteSelectedTags: MutableState<List<String>>,
    tasteNotes: MutableState<String>,
    tasteAiEnabled: MutableState<Boolean>,
    aiRecommendation: MutableState<DialInRecommendation?>,
    latestShotParameters: MutableState<ShotParameters?>,
    shotFlowState: MutableState<ShotFlowStepState>,
    tasteSnackbarMessage: MutableState<String?>,
    repository: TalbeRelRepository,
    selectedRecipe: MutableState<SavedRecipe?>,
    settingsStore: AppSettingsStore,
    preferredCountriesObserver: MutableState<(List<String>) -> Unit>,
    sampleRecipe: SavedRecipe,
    exportLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    exportTargetRecipe: MutableState<SavedRecipe?>,
    recommendationGateway: RecommendationGateway,
) {
    // Every launch begins at Startup.
    NavHost(navController = navController, startDestination = TalbeRelDestination.Startup.route) {
        // Called directly as a composable, without the scope and entry pair the other routes pass.
        composable(TalbeRelDestination.Startup.route) {
            StartupDestination(
                holder, useCases, preferences, currentDraft, context,
                latestOverview, hasShownContinueTip, hasDraftToContinue,
                enableDecorativeBackground, coroutineScope, navController, appSettings,
                defaultCountries, brewingSetupState, recipeEnrichmentState, shotParamsDraft,
                tasteChoices, starRating, tasteSelectedTags, tasteNotes,
                tasteAiEnabled, aiRecommendation, latestShotParameters,
                shotFlowState, tasteSnackbarMessage, repository,
            )
        }
        // The Cookbook entry created here is the one whose savedStateHandle the snackbar and
        // refresh helpers write to.
        composable(TalbeRelDestination.Cookbook.route) { backStackEntry ->
            CookbookDestination(
                repository, navController, selectedRecipe, coroutineScope, currentDraft,
                brewingSetupState, recipeEnrichmentState, tasteChoices, starRating,
                tasteNotes, tasteSelectedTags, tasteAiEnabled,
                aiRecommendation, shotFlowState, shotParamsDraft, context,
            )(this, backStackEntry)
        }
        composable(TalbeRelDestination.EspressoTutor.route) {
            EspressoTutorDestination(navController)(this, it)
        }
        // Settings receives the preferred-countries listener and the settings state alongside the
        // draft states it needs for saving snapshots.
        composable(TalbeRelDestination.Settings.route) {
            SettingsRouteContent(
                navController, coroutineScope, currentDraft, brewingSetupState,
                recipeEnrichmentState, tasteChoices, starRating, tasteNotes,
                tasteSelectedTags, tasteAiEnabled, aiRecommendation,
                shotFlowState, shotParamsDraft, repository, context,
                preferredCountriesObserver, appSettings,
            )(this, it)
        }
        // RecipeDetail gets both sampleRecipe and selectedRecipe. It is also the only
        // destination given exportLauncher and exportTargetRecipe, so an export result
        // delivered to the launcher depends on the target held in that state.
        composable(TalbeRelDestination.RecipeDetail.route) {
            RecipeDetailNavContent(
                sampleRecipe, selectedRecipe, appSettings, navController,
                currentDraft, defaultCountries, brewingSetupState, context,
                recipeEnrichmentState, shotParamsDraft, tasteChoices,
                starRating, tasteSelectedTags, tasteNotes, tasteAiEnabled,
                aiRecommendation, latestShotParameters, shotFlowState, coroutineScope,
                repository, exportLauncher, exportTargetRecipe,
            )(this, it)
        }
        // Success follows a shot saved as a recipe and shows that recipe, which selectedRecipe holds.
        composable(TalbeRelDestination.Success.route) {
            // Same call and arguments as RecipeDetail.
            RecipeDetailNavContent(
                sampleRecipe, selectedRecipe, appSettings, navController,
                currentDraft, defaultCountries, brewingSetupState, context,
                recipeEnrichmentState, shotParamsDraft, tasteChoices,
                starRating, tasteSelectedTags, tasteNotes, tasteAiEnabled,
                aiRecommendation, latestShotParameters, shotFlowState, coroutineScope,
                repository, exportLauncher, exportTargetRecipe,
            )(this, it)
        }
        // Receives the tip flag and preferences as well as the overview state, so the screen can
        // show and dismiss the tip.
        composable(TalbeRelDestination.ContinueAnalysis.route) {
            ContinueAnalysisRouteContent(
                holder, useCases, preferences, currentDraft, context,
                latestOverview, hasShownContinueTip, hasDraftToContinue,
                navController, coroutineScope, defaultCountries, appSettings,
                brewingSetupState, recipeEnrichmentState, shotParamsDraft,
                tasteChoices, starRating, tasteSelectedTags, tasteNotes,
                tasteAiEnabled, aiRecommendation, latestShotParameters,
                shotFlowState, repository,
            )(this, it)
        }
        // Gets the settings store and the countries listener, so country preferences can be edited
        // from the setup form.
        composable(TalbeRelDestination.CoffeeBrewingSetup.route) {
            BrewingSetupDestination(
                brewingSetupState, shotFlowState, navController, coroutineScope, appSettings,
                settingsStore, preferredCountriesObserver, defaultCountries,
                currentDraft, recipeEnrichmentState, tasteChoices, starRating,
                tasteNotes, tasteSelectedTags, tasteAiEnabled,
                aiRecommendation, shotParamsDraft, repository, context,
                latestShotParameters, tasteSnackbarMessage, useCases,
            )(this, it)
        }
        // Receives the enrichment state together with the states needed to persist a snapshot.
        composable(TalbeRelDestination.CoffeeRecipeEnrichment.route) {
            RecipeEnrichmentDestination(
                context, recipeEnrichmentState, currentDraft, shotFlowState, brewingSetupState,
                navController, coroutineScope, tasteChoices, starRating, tasteNotes,
                tasteSelectedTags, tasteAiEnabled, aiRecommendation,
                shotParamsDraft, repository,
            )(this, it)
        }
        // Shot parameters get settings and default countries as well as the flow states.
        composable(TalbeRelDestination.ShotParameters.route) {
            ShotParametersDestination(
                shotFlowState, shotParamsDraft, brewingSetupState, appSettings,
                navController, coroutineScope, currentDraft, recipeEnrichmentState, tasteChoices,
                starRating, tasteNotes, tasteSelectedTags, tasteAiEnabled,
                aiRecommendation, repository, context, useCases, defaultCountries,
                latestShotParameters, tasteSnackbarMessage,
            )(this, it)
        }
        // Gets everything setPreferredCountries takes, plus the states needed for persisting.
        composable(TalbeRelDestination.PreferredCountries.route) {
            PreferredCountriesRouteContent(
                appSettings, coroutineScope, settingsStore, preferredCountriesObserver,
                brewingSetupState, defaultCountries, navController, currentDraft,
                recipeEnrichmentState, tasteChoices, starRating, tasteNotes,
                tasteSelectedTags, tasteAiEnabled, aiRecommendation,
                shotFlowState, shotParamsDraft, repository, context,
            )(this, it)
        }
        // Registers its own composable for TasteEvaluation.
        talbeRelTasteEvaluationDestination(
            context, navController, coroutineScope, repository, useCases, recommendationGateway,
            holder, preferences, appSettings, tasteChoices, starRating, tasteNotes,
            tasteSelectedTags, tasteAiEnabled, tasteSnackbarMessage, shotParamsDraft, currentDraft,
            brewingSetupState, recipeEnrichmentState, latestShotParameters, aiRecommendation,
            shotFlowState, latestOverview, hasShownContinueTip, hasDraftToContinue, selectedRecipe,
        )
        // The AI summary screen receives the recommendation and shot states together with settings
        // and the use cases.
        composable(TalbeRelDestination.AiSummary.route) {
            AiSummaryDestination(
                shotFlowState, aiRecommendation, latestShotParameters,
                shotParamsDraft, tasteNotes, appSettings, navController, coroutineScope,
                currentDraft, brewingSetupState, recipeEnrichmentState, tasteChoices,
                starRating, tasteSelectedTags, tasteAiEnabled, repository,
                context, defaultCountries, tasteSnackbarMessage, useCases,
            )(this, it)
        }
    }
}
