/*
 * An immutable screen snapshot that starts as loading, with no overview, error or tip.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueOverview

data class ContinueAnalysisUiState(
    val isLoading: Boolean = true,
    val overview: ContinueOverview? = null,
    val error: String? = null,
    val showTip: Boolean = false,
)
