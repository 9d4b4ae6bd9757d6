/*
 * Fills a fork button with a split icon, a tight gap and a semi-bold label, all tinted with the
 * palette's button text color. Invoking the instance emits these three children in order, so
 * inside a row they sit left to right, matching the delete and edit contents.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallSplit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talberel.R
import com.talberel.ui.theme.TalbeRelPalette
import com.talberel.ui.theme.TalbeRelSpacing

/** Split icon + "Fork". */
internal class ForkButtonContent(
    private val colors: TalbeRelPalette,
    private val spacing: TalbeRelSpacing
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The outlined split icon has no description because the text label beside it names the
        // action.
        Icon(
            imageVector = Icons.Outlined.CallSplit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.buttonText
        )
        // The tight spacing step keeps the icon-to-label distance equal across the action buttons.
        Spacer(Modifier.width(spacing.tight))
        // stringResource resolves the label against the current configuration on each composition.
        Text(
            text = stringResource(R.string.recipe_detail_fork_button),
            color = colors.buttonText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
