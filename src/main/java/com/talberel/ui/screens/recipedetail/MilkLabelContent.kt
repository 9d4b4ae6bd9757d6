/*
 * Shows the label for one milk type. The type supplies a string resource id, which is resolved to
 * localized body text during composition.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.talberel.domain.enums.MilkType

internal class MilkLabelContent(private val milk: MilkType) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(stringResource(milk.labelRes()), style = MaterialTheme.typography.bodyMedium)
    }
}
