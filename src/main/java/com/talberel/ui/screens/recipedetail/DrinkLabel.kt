/*
 * A Row-only composable that shows the localized name of a drink type, using the string resource
 * returned by labelRes(), in bodyMedium style.
 */
package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.talberel.domain.enums.DrinkType

@Composable
internal fun RowScope.DrinkLabel(drink: DrinkType) {
    Text(
        text = stringResource(drink.labelRes()),
        style = MaterialTheme.typography.bodyMedium,
    )
}
