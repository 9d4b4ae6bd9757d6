/*
 * Holds the settings screen's state in one StateFlow of SettingsUiState and keeps it in step with
 * the AppSettingsStore. On creation it loads saved settings or falls back to defaults. Each setter
 * passes a pure transform to updateSettings, which swaps the settings in the state and then
 * launches a save of the result. Timed jobs change the state later: status notes clear after three
 * seconds, key verification and recipe sync finish after a fixed delay, and a capsule machine
 * choice is switched back to portafilter after five seconds. Export and import go through the
 * store and report their outcome as a status note.
 */
package com.talberel.ui.screens.settings

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.talberel.R
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.domain.enums.AnalysisMode
import com.talberel.domain.enums.AppearanceMode
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MachineType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.OpenAIModel
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.model.AppSettings
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val store: AppSettingsStore
) : ViewModel() {

    /**
     * The only writable state; every change goes through update, so copies made by concurrent
     * coroutines are applied atomically rather than overwriting each other.
     */
    private val mutableState = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = mutableState
    /**
     * At most one pending capsule revert; it is replaced whenever a new one is scheduled.
     */
    private var capsuleJob: Job? = null
    /**
     * Timer that clears the note currently shown.
     */
    private var statusNoteJob: Job? = null

    init {
        viewModelScope.launch {
            // A null load result means nothing was saved, so defaults are used.
            val loaded = store.load() ?: AppSettings()
            val apiStatus = if (loaded.apiKeyVerified) ApiKeyStatus.VERIFIED else ApiKeyStatus.PENDING
            // Replaces the whole state, resetting transient flags and notes
            mutableState.update {
                // The basket text is rebuilt from the stored grams, for example 18.4 rounds to 18
                // and shows "18"; null, or a value that rounds to 0 or less, shows an empty field.
                SettingsUiState(
                    loaded,
                    false,
                    apiStatus,
                    basketSizeInput = loaded.equipmentProfile.basketSizeGrams?.roundToInt()?.takeIf { value -> value > 0 }?.toString() ?: ""
                )
            }
        }
    }

    fun setAppearanceMode(mode: AppearanceMode) {
        updateSettings { it.copy(appearanceMode = mode) }
    }

    fun setEnableDataWizardry(enabled: Boolean) {
        updateSettings { it.copy(enableDataWizardry = enabled) }
    }

    fun setDefaultDrinkType(type: DrinkType) {
        updateSettings { current ->
            val milk = if (type.requiresMilk) {
                current.defaultMilkType ?: MilkType.COW
            } else {
                null
            }
            current.copy(
                defaultDrinkType = type,
                defaultMilkType = milk
            )
        }
    }

    fun setDefaultMilkType(type: MilkType?) {
        updateSettings { current ->
            if (!current.defaultDrinkType.requiresMilk) {
                current.copy(defaultMilkType = null)
            } else {
                current.copy(defaultMilkType = type ?: MilkType.COW)
            }
        }
    }

    fun setMachineType(type: MachineType) {
        updateSettings { current ->
            current.copy(
                equipmentProfile = current.equipmentProfile.copy(machine = type)
            )
        }
        // Choosing any machine other than CAPSULE cancels a pending revert, so the revert cannot
        // overwrite the later choice.
        if (type == MachineType.CAPSULE) {
            scheduleCapsuleRevert()
        } else {
            cancelCapsuleRevert()
        }
    }

    fun setBasketSizeInput(value: String) {
        // Keep at most four digits
        val sanitized = value.filter { it.isDigit() }.take(4)
        // The raw text is kept apart from the number so the field shows what was typed, for
        // example "1a8g" gives "18" and 18.0 grams, while "0" stays visible but would show as
        // empty after a reload.
        mutableState.update { it.copy(basketSizeInput = sanitized) }
        // An empty field parses to null and clears the stored basket size.
        val parsed = sanitized.toIntOrNull()
        updateSettings { current ->
            current.copy(
                equipmentProfile = current.equipmentProfile.copy(basketSizeGrams = parsed?.toDouble())
            )
        }
    }

    fun setPreInfusionAllowed(allowed: Boolean) {
        updateSettings {
            it.copy(
                preInfusionPolicy = if (allowed) PreInfusionPolicy.ALLOWED else PreInfusionPolicy.DISABLED
            )
        }
    }

    fun setCurrency(code: String) {
        // Input such as " eur " is stored as "EUR"; no other check is made.
        updateSettings { it.copy(currencyCode = code.trim().uppercase()) }
    }

    fun setOpenAIModel(model: OpenAIModel) {
        updateSettings { it.copy(openAIModel = model) }
    }

    fun setAnalysisMode(mode: AnalysisMode) {
        updateSettings { it.copy(analysisMode = mode) }
    }

    fun setOverrideAi(enabled: Boolean) {
        updateSettings { it.copy(overrideAIRequest = enabled) }
    }

    fun setShowAiInputOutput(enabled: Boolean) {
        updateSettings { it.copy(showAIInputOutput = enabled) }
    }

    fun setExpertMode(enabled: Boolean) {
        updateSettings { it.copy(expertMode = enabled) }
    }

    fun setUseMockAi(enabled: Boolean) {
        updateSettings { it.copy(useMockAIResponses = enabled) }
    }

    fun setPreferredCountries(countries: List<String>) {
        updateSettings { it.copy(preferredCountries = countries) }
    }

    fun setApiKey(value: String) {
        val sanitized = value.trim()
        // A blank key is stored as null, and any edit drops the verified flag in both the saved
        // settings and the status.
        updateSettings { it.copy(apiKey = sanitized.takeIf { key -> key.isNotBlank() }, apiKeyVerified = false) }
        mutableState.update { it.copy(apiKeyStatus = ApiKeyStatus.PENDING) }
    }

    fun verifyApiKey() {
        // The key captured here, before the delay, is the one marked verified; a key edited
        // during the delay is kept as typed and stays unverified.
        val currentKey = state.value.settings.apiKey ?: return
        if (currentKey.isBlank()) return
        mutableState.update { it.copy(isVerifyingApiKey = true) }
        viewModelScope.launch {
            delay(1000)
            // If the key changed during the wait, only the spinner is cleared.
            if (state.value.settings.apiKey != currentKey) {
                mutableState.update { it.copy(isVerifyingApiKey = false) }
                return@launch
            }
            updateSettings {
                it.copy(
                    apiKey = currentKey,
                    apiKeyVerified = true
                )
            }
            mutableState.update {
                it.copy(
                    isVerifyingApiKey = false,
                    apiKeyStatus = ApiKeyStatus.VERIFIED
                )
            }
            showStatusNote(SettingsNote(messageRes = R.string.settings_openai_verify_success, isError = false))
        }
    }

    fun performRecipeSync() {
        // Nothing is sent anywhere: the flag stays on for two seconds, then clears and the upload
        // success note is shown.
        mutableState.update { it.copy(isSyncing = true) }
        viewModelScope.launch {
            delay(2000)
            mutableState.update { it.copy(isSyncing = false) }
            showStatusNote(SettingsNote(messageRes = R.string.settings_icloud_sync_note_upload_success, isError = false))
        }
    }

    fun exportSettings(destination: Uri) {
        viewModelScope.launch {
            val current = state.value.settings
            // Exports the settings as they are when the coroutine runs.
            val result = store.export(destination, current)
            // Only one of the success and failure branches runs for a given result.
            if (result.isSuccess) {
                showStatusNote(SettingsNote(messageRes = R.string.settings_file_export_success, isError = false))
            }
            result.onFailure {
                showStatusNote(SettingsNote(messageRes = R.string.settings_file_export_error, isError = true))
            }
        }
    }

    fun importSettings(source: Uri) {
        viewModelScope.launch {
            val result = store.import(source)
            if (result.isSuccess) {
                    // Cannot throw here because isSuccess was checked.
                    val imported = result.getOrThrow()
                    val status = if (imported.apiKeyVerified) ApiKeyStatus.VERIFIED else ApiKeyStatus.PENDING
                    // Unlike init, copy keeps isVerifyingApiKey, isSyncing and any note, and
                    // replaces only the settings, status and basket text.
                    mutableState.update {
                        it.copy(
                            settings = imported,
                            apiKeyStatus = status,
                            basketSizeInput = imported.equipmentProfile.basketSizeGrams?.roundToInt()?.takeIf { value -> value > 0 }?.toString() ?: ""
                        )
                    }
                    // Any old revert is dropped, and a new one is started if the imported machine
                    // is CAPSULE, giving it the full five seconds.
                    cancelCapsuleRevert()
                    if (state.value.settings.equipmentProfile.machine == MachineType.CAPSULE) {
                        scheduleCapsuleRevert()
                    }
                showStatusNote(SettingsNote(messageRes = R.string.settings_file_import_success, isError = false))
            }
            result.onFailure {
                showStatusNote(SettingsNote(messageRes = R.string.settings_file_import_error, isError = true))
            }
        }
    }

    private fun showStatusNote(note: SettingsNote) {
        // Without this cancel, an older note's timer could clear a newer note early.
        statusNoteJob?.cancel()
        mutableState.update { it.copy(statusNote = note) }
        statusNoteJob = viewModelScope.launch {
            delay(3000)
            mutableState.update { it.copy(statusNote = null) }
        }
    }

    /**
     * update may run the transform more than once if another write races it, so transforms must
     * stay free of side effects.
     */
    private fun updateSettings(transform: (AppSettings) -> AppSettings) {
        mutableState.update { current ->
            current.copy(settings = transform(current.settings))
        }
        persist()
    }

    private fun persist() {
        // Read after the update, so the snapshot includes this change; each call launches its own
        // save.
        val snapshot = state.value.settings
        viewModelScope.launch {
            store.save(snapshot)
        }
    }

    // Switches the machine back to portafilter after five seconds
    private fun scheduleCapsuleRevert() {
        // Cancelling first makes repeated capsule choices restart the five-second count; the
        // revert goes through updateSettings and is therefore saved.
        capsuleJob?.cancel()
        capsuleJob = viewModelScope.launch {
            delay(5_000)
            updateSettings { current ->
                current.copy(
                    equipmentProfile = current.equipmentProfile.copy(machine = MachineType.PORTAFILTER)
                )
            }
        }
    }

    private fun cancelCapsuleRevert() {
        capsuleJob?.cancel()
        capsuleJob = null
    }

    override fun onCleared() {
        super.onCleared()
        capsuleJob?.cancel()
        statusNoteJob?.cancel()
    }

    companion object {
        /**
         * Ignores modelClass and always builds a SettingsViewModel around the given store.
         */
        fun factory(store: AppSettingsStore): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SettingsViewModel(store) as T
        }
    }
}
