/*
 * Fills an export button with a share icon, a tight gap and a semi-bold label. Unlike the sibling
 * button contents, it takes no palette. Both the icon and the text use the Material color scheme's
 * primary color, so this action stands out from the others.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talberel.R
import com.talberel.ui.theme.TalbeRelSpacing

/** Share icon + "Export". */
internal class ExportButtonContent(
    private val spacing: TalbeRelSpacing
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The icon and the label share the primary color so the pair reads as one control.
        Icon(
            imageVector = Icons.Outlined.IosShare,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        // Only the gap size comes from the app's spacing scale.
        Spacer(Modifier.width(spacing.tight))
        // Unlike the siblings, the label color is primary rather than the palette's button text
        // color.
        Text(
            text = stringResource(R.string.recipe_detail_export_button),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
