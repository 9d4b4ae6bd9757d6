/*
 * Draws the expanded content of one shot: its brew parameters as labelled rows, then a full-width
 * resume button, then a row that splits hide and delete. Spacing, the shot and three callbacks are
 * fixed when the object is built, and invoking it inside a composition draws the content.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.data.repository.ContinueShot
import com.talberel.ui.theme.TalbeRelSpacing

/**
 * Each callback takes no arguments and goes straight to a button's onClick, so any shot identity
 * must be captured by the caller.
 */
internal class ShotRowActions(
    private val spacing: TalbeRelSpacing,
    private val shot: ContinueShot,
    private val onResumeShot: () -> Unit,
    private val onHideShot: () -> Unit,
    private val onDeleteShot: () -> Unit,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(verticalArrangement = Arrangement.spacedBy(spacing.tight)) {
            ShotParameterRow(
                label = stringResource(R.string.continue_analysis_parameter_temp),
                value = "${shot.brewTemp.toInt()}°C",
            )
            ShotParameterRow(
                label = stringResource(R.string.continue_analysis_parameter_dose),
                value = stringResource(R.string.continue_analysis_parameter_grams, shot.doseIn),
            )
            ShotParameterRow(
                label = stringResource(R.string.continue_analysis_parameter_time),
                value = stringResource(R.string.continue_analysis_parameter_seconds, shot.shotTime.toInt()),
            )
            ShotParameterRow(
                label = stringResource(R.string.continue_analysis_parameter_yield),
                value = stringResource(R.string.continue_analysis_parameter_grams, shot.yieldOut),
            )
            // This row appears only when the value is non-null and above zero, so both null and 0
            // hide it.
            shot.preInfusionSeconds?.takeIf { it > 0 }?.let {
                ShotParameterRow(
                    label = stringResource(R.string.continue_analysis_parameter_preinfusion),
                    value = stringResource(R.string.continue_analysis_parameter_seconds, it.toInt()),
                )
            }
            // The resume button is alone in its row, so weight(1f) makes it span the full width.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(spacing.medium),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Button(
                    onClick = onResumeShot,
                    modifier = Modifier.weight(1f),
                ) {
                    ResumeShotLabel(spacing)
                }
            }

            // Hide and delete each take weight 1f, so they split the width equally around the
            // medium gap.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(spacing.medium),
                modifier = Modifier.fillMaxWidth(),
            ) {
                OutlinedButton(
                    onClick = onHideShot,
                    modifier = Modifier.weight(1f),
                ) {
                    HideShotLabel()
                }
                OutlinedButton(
                    onClick = onDeleteShot,
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                    modifier = Modifier.weight(1f),
                ) {
                    DeleteShotLabel()
                }
            }
        }
    }
}
