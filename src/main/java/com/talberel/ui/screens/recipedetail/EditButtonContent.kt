/*
 * Fills an edit button with a pencil icon, a tight gap and a semi-bold label, all in the palette's
 * button text color. The layout matches the delete and fork contents, so buttons placed side by
 * side line up in size and style. The label is read from string resources at composition, so it
 * follows the current locale.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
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

/** Pencil + "Edit". */
internal class EditButtonContent(
    private val colors: TalbeRelPalette,
    private val spacing: TalbeRelSpacing
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Icons.Default is the filled icon set, while the delete, export and fork contents use
        // outlined icons.
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.buttonText
        )
        // The spacer separates the icon from the text by the same tight step used across the
        // action buttons.
        Spacer(Modifier.width(spacing.tight))
        Text(
            text = stringResource(R.string.recipe_detail_edit_button),
            color = colors.buttonText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
