package com.talberel.ui.screens.recipedetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.talberel.R
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.model.SavedRecipe
import com.talberel.ui.theme.TalbeRelSpacing
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Content of the fork drink dialog: a prompt followed by one button per drink type.
 * Drinks that need milk remember the choice and open the milk dialog; the others
 * close the dialog and fork right away without a milk type.
 */
internal class ForkButtonsContent(
  private val dialogSpacing: TalbeRelSpacing,
  private val recipe: SavedRecipe,
  private val pendingForkDrink: MutableState<DrinkType?>,
  private val showForkDrinkDialog: MutableState<Boolean>,
  private val showForkMilkDialog: MutableState<Boolean>,
  private val onFork: (SavedRecipe, DrinkType, MilkType?) -> Unit,
) {
  @Composable
  operator fun invoke() {
    Column(
      verticalArrangement = Arrangement.spacedBy(dialogSpacing.tight),
    ) {
      Text(
        text = stringResource(R.string.recipe_detail_fork_select_drink_message),
        style = MaterialTheme.typography.bodyMedium,
        color = TalbeRelTheme.colors.textSecondary,
      )
      // There is one button per enum entry, in declaration order, so a new DrinkType adds a button
      // here.
      DrinkType.entries.forEach { drink ->
        TextButton(
          onClick = {
            if (drink.requiresMilk) {
              // The drink is stored before the milk dialog opens, so that dialog knows which drink
              // to fork once a milk type is picked.
              pendingForkDrink.value = drink
              // Closing this dialog while opening the milk one keeps only one dialog on screen at
              // a time.
              showForkDrinkDialog.value = false
              showForkMilkDialog.value = true
            } else {
              // The dialog closes before the fork starts, and the fork gets a null milk type.
              showForkDrinkDialog.value = false
              onFork(recipe, drink, null)
            }
          },
          modifier = Modifier.fillMaxWidth(),
        ) {
          DrinkLabel(drink)
        }
      }
    }
  }
}
