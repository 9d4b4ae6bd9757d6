/*
 * Holds the continue-analysis screen state in a MutableStateFlow and exposes it read-only. Each
 * setter replaces the value with a copy, so any field it does not name carries over from the
 * previous state.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueOverview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ContinueAnalysisStateHolder(
    initial: ContinueAnalysisUiState = ContinueAnalysisUiState(),
) {
    private val mutableState = MutableStateFlow(initial)
    val state: StateFlow<ContinueAnalysisUiState> = mutableState

    fun setLoading() {
        // Clears an earlier error but keeps the last overview and showTip.
        mutableState.value = mutableState.value.copy(isLoading = true, error = null)
    }

    fun setOverview(overview: ContinueOverview, showTip: Boolean = false) {
        mutableState.value = mutableState.value.copy(
            isLoading = false,
            overview = overview,
            error = null,
            showTip = showTip,
        )
    }

    fun setError(message: String) {
        // Overview and showTip stay as they were, so a failed reload keeps the previous overview
        // beside the message.
        mutableState.value = mutableState.value.copy(
            isLoading = false,
            error = message,
        )
    }

    fun setTipShown() {
        mutableState.value = mutableState.value.copy(showTip = false)
    }
}
