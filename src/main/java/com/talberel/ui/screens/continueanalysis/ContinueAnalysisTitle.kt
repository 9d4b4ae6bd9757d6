/*
 * Shows the one-line top-bar title: the generic resource string, or the selected group's roaster
 * and coffee.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.talberel.R
import com.talberel.data.repository.ContinueRecentGroup

@Composable
internal fun ContinueAnalysisTitle(
    selectedGroup: ContinueRecentGroup?,
) {
    // A group with roaster North and coffee Kenya gives "North – Kenya", and an ellipsis trims
    // longer text.
    val title = selectedGroup?.let {
        val roaster = it.roaster
        val coffee = it.coffee
        "$roaster – $coffee"
    } ?: run {
        stringResource(R.string.continue_analysis_title)
    }

    Text(
        text = title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
