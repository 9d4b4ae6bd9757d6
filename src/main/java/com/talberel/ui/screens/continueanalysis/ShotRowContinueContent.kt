/*
 * Draws only the icon and label of a shot row's continue button and takes no click handler, so the
 * enclosing button supplies the action. As a RowScope extension it must be called inside a
 * Row-based slot, such as a Material button's content lambda.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.ui.theme.TalbeRelSpacing

/**
 * Icon and label of the "Continue from shot" button in a shot row.
 */
internal class ShotRowContinueContent(
    private val spacing: TalbeRelSpacing,
) {
    @Composable
    fun RowScope.Content() {
        // The null description leaves the text below to name the action, and the spacing.tight end
        // padding separates icon from label.
        Icon(
            imageVector = Icons.Filled.PlayCircle,
            contentDescription = null,
            modifier = Modifier.padding(end = spacing.tight),
        )
        Text(text = stringResource(R.string.continue_analysis_continue_from_shot))
    }
}
