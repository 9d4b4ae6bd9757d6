/*
 * Shows one saved recipe in a scaffold with a collapsing large top bar, and holds the state of
 * three dialogs as remembered flags that the content and the dialog buttons flip. Forking takes
 * two steps: ForkButtonsContent receives the pending drink and both fork flags, and the milk
 * dialog then calls onFork with that remembered drink. The cards below each turn one part of the
 * recipe into text. costInfo turns a price per kilogram into per-kilo and per-shot amounts, and
 * ActionButtonsSection lays the four actions out in two rows.
 */
package com.talberel.ui.screens.recipedetail

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight

import com.talberel.R
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.SavedRecipe
import com.talberel.ui.theme.TalbeRelTheme
import com.talberel.util.TimeUtils

import java.text.NumberFormat
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Currency

/**
 * A saved recipe with edit, fork, delete and export actions. Fork asks for a drink (and a milk for
 * milk drinks) and delete asks for confirmation, each in a dialog, before the callback runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipeDetailScreen(
    recipe: SavedRecipe,
    settings: AppSettings,
    onBack: () -> Unit,
    onEdit: (SavedRecipe) -> Unit,
    onFork: (SavedRecipe, DrinkType, MilkType?) -> Unit,
    onDelete: (SavedRecipe) -> Unit,
    onExport: (SavedRecipe) -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    // exitUntilCollapsed collapses the large bar as the content scrolls up and expands it again
    // only at the top. The same object is passed to the content because the bar follows only
    // scrolling that is wired to this behavior.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // These flags use remember, so they survive recomposition but reset to false on a
    // configuration change, which closes any open dialog.
    val showForkDrinkDialog = remember { mutableStateOf(false) }
    val showForkMilkDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Holds the drink picked in the first fork dialog, which the milk dialog below reads. It is
    // null until a drink is chosen.
    val pendingForkDrink = remember { mutableStateOf<DrinkType?>(null) }

    // The scaffold's inner padding goes to the content so that it starts below the top bar.
    Scaffold(
        topBar = {
            LargeTopAppBar(
                title = { Text(stringResource(R.string.recipe_detail_title)) },
                navigationIcon = { BackButtonContent(onBack)() },
                scrollBehavior = scrollBehavior,
            )
        },
    ) { innerPadding ->
        RecipeDetailScreenContent(
            innerPadding, recipe, settings, scrollBehavior, spacing,
            showForkDrinkDialog, showDeleteDialog, onEdit, onExport,
        )
    }

    // Cancel button shared by both fork dialogs, each passing the lambda that clears its own flag.
    // It sits in the confirm slot because a fork is confirmed by tapping a choice, not a button.
    val cancelButton: @Composable (() -> Unit) -> Unit = { onCancel ->
        TextButton(onClick = onCancel) { Text(stringResource(R.string.recipe_detail_dialog_cancel)) }
    }
    // Tapping outside or pressing back only hides the drink dialog; pendingForkDrink keeps
    // whatever it held.
    if (showForkDrinkDialog.value) {
        AlertDialog(
            onDismissRequest = { showForkDrinkDialog.value = false },
            title = { Text(stringResource(R.string.recipe_detail_fork_select_drink_title)) },
            text = {
                ForkButtonsContent(
                    spacing, recipe, pendingForkDrink, showForkDrinkDialog, showForkMilkDialog, onFork,
                )()
            },
            confirmButton = { cancelButton { showForkDrinkDialog.value = false } },
        )
    }
    // The milk dialog forks the drink remembered by the drink dialog.
    val forkDrink = pendingForkDrink.value
    // Reading the state into a local lets the non-null smart cast reach the click lambdas. The
    // dialog stays hidden while no drink is pending, even if its flag is set.
    if (showForkMilkDialog.value && forkDrink != null) {
        AlertDialog(
            onDismissRequest = { showForkMilkDialog.value = false },
            title = { Text(stringResource(R.string.recipe_detail_fork_select_milk_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(spacing.tight)) {
                    Text(
                        text = stringResource(R.string.recipe_detail_fork_select_milk_message),
                        style = MaterialTheme.typography.bodyMedium,
                        color = TalbeRelTheme.colors.textSecondary,
                    )
                    // Shows one full-width button per milk type in declaration order. A tap hides
                    // the dialog first, then forks with the remembered drink and that milk.
                    MilkType.entries.forEach { milk ->
                        TextButton(
                            onClick = {
                                showForkMilkDialog.value = false
                                onFork(recipe, forkDrink, milk)
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { MilkLabelContent(milk)(this) }
                    }
                }
            },
            confirmButton = { cancelButton { showForkMilkDialog.value = false } },
        )
    }
    // Only the confirm button calls onDelete, after hiding the dialog. Dismissing or tapping
    // Cancel just hides it and leaves the recipe alone.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text(stringResource(R.string.recipe_detail_delete_title)) },
            text = { Text(stringResource(R.string.recipe_detail_delete_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog.value = false
                    onDelete(recipe)
                }) {
                    // The destructive colour sets the delete label apart from Cancel.
                    Text(
                        stringResource(R.string.recipe_detail_delete_confirm),
                        color = TalbeRelTheme.colors.destructive,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) {
                    Text(stringResource(R.string.recipe_detail_delete_cancel))
                }
            },
        )
    }
}

/** A card with an optional section title above its content. */
@Composable
private fun DetailCard(title: String?, content: @Composable ColumnScope.() -> Unit) {
    val spacing = TalbeRelTheme.spacing
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = TalbeRelTheme.colors.cardBackground),
    ) {
        Column(
            modifier = Modifier.padding(spacing.card),
            verticalArrangement = Arrangement.spacedBy(spacing.tight),
        ) {
            // A null title skips the heading, so the content starts at the card's top; all
            // children share the tight spacing.
            title?.let {
                Text(it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            }
            content()
        }
    }
}

/**
 * Muted label-style caption placed above a field inside a card.
 */
@Composable
private fun LabelText(text: String) {
    Text(text, style = MaterialTheme.typography.labelLarge, color = TalbeRelTheme.colors.textMuted)
}

/** Coffee name, roaster, drink and milk, roast level, star rating and creation date. */
@Composable
internal fun HeaderCard(recipe: SavedRecipe) {
    val colors = TalbeRelTheme.colors
    val product = recipe.coffeeProduct
    // An unparsable date is shown as stored.
    val created = TimeUtils.parseIsoOrNull(recipe.createdDate)
        ?.atZone(ZoneId.systemDefault())
        ?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        ?: recipe.createdDate
    // Resolved here because the semantics lambda below is not composable and cannot call
    // stringResource.
    val ratingDescription = stringResource(R.string.recipe_detail_rating_accessibility, recipe.starRating)
    DetailCard(title = null) {
        Text(product.productName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(product.roasterName, style = MaterialTheme.typography.titleMedium, color = colors.textSecondary)
        Text(stringResource(R.string.recipe_detail_drink_type, stringResource(recipe.drinkType.labelRes())))
        // The milk line appears only when the recipe has a milk type.
        recipe.milkType?.let { milk ->
            Text(stringResource(R.string.recipe_detail_milk_type, stringResource(milk.labelRes())))
        }
        Text(stringResource(R.string.recipe_detail_roast_level, product.roastLevel.displayName))
        // clearAndSetSemantics replaces the five star icons with this one description, so a screen
        // reader announces the rating once.
        Row(Modifier.clearAndSetSemantics { contentDescription = ratingDescription }) {
            // Always draws five stars with the first starRating filled: a rating of 3 fills
            // indexes 0 to 2 and leaves 3 and 4 empty. A rating of 0 or less fills none, and 5 or
            // more fills all.
            repeat(5) { index ->
                Icon(
                    Icons.Filled.Star,
                    contentDescription = null,
                    tint = if (index < recipe.starRating) colors.starFilled else colors.starEmpty,
                )
            }
        }
        Text(
            stringResource(R.string.recipe_detail_created, created),
            style = MaterialTheme.typography.bodySmall,
            color = colors.textMuted,
        )
    }
}

/**
 * Costs from the recipe's price per kg (else the product's) in [currencyCode]; per shot is the
 * dose's share of a kilogram. Null without a price.
 */
internal fun costInfo(recipe: SavedRecipe, currencyCode: String): CostInfo? {
    // The recipe's own price wins over the product's. With neither set the function returns null,
    // and the shot card then shows not-available for both costs.
    val cents = recipe.pricePerKgCents ?: recipe.coffeeProduct.pricePerKgCents ?: return null
    // Symbol placement and separators follow the device locale, even when the currency itself is
    // replaced below.
    val format = NumberFormat.getCurrencyInstance()
    // An unknown currency code keeps the locale's currency.
    runCatching { format.currency = Currency.getInstance(currencyCode) }
    // Example: 2450 cents is 24.50 per kg, and an 18 g dose costs 24.50 * 18 / 1000 = 0.441, which
    // the formatter rounds to the currency's digits, 0.44. A zero dose gives a zero shot cost.
    val perKg = cents / 100.0
    return CostInfo(format.format(perKg), format.format(perKg * recipe.shotParameters.doseIn / 1000.0))
}

@Composable
internal fun ShotParametersCard(recipe: SavedRecipe, settings: AppSettings) {
    val shot = recipe.shotParameters
    val notAvailable = stringResource(R.string.recipe_detail_not_available)
    // Costs use the currency chosen in settings, so changing it reformats both cost lines.
    val cost = costInfo(recipe, settings.currencyCode)
    val preInfusionSeconds = shot.preInfusionSeconds
    DetailCard(stringResource(R.string.recipe_detail_section_shot_parameters)) {
        Text(stringResource(R.string.recipe_detail_brew_temperature, shot.brewTemperature))
        Text(stringResource(R.string.recipe_detail_dose_in, shot.doseIn))
        Text(stringResource(R.string.recipe_detail_yield_out, shot.yieldOut))
        Text(stringResource(R.string.recipe_detail_shot_time, shot.shotTime))
        Text(
            if (shot.preInfusionUsed == true && preInfusionSeconds != null) {
                stringResource(R.string.recipe_detail_preinfusion, preInfusionSeconds)
            } else {
                stringResource(R.string.recipe_detail_preinfusion_none)
            },
        )
        // A non-blank grind setting on the recipe wins; otherwise the shot's text is used. If that
        // is blank too, the line shows not available.
        val grind = recipe.grindSetting?.takeIf { it.isNotBlank() } ?: shot.grindSettingText
        Text(stringResource(R.string.recipe_detail_grind_setting, grind.ifBlank { notAvailable }))
        // Both cost lines fall back to not available together, since cost is null as a whole.
        Text(stringResource(R.string.recipe_detail_cost_per_kg, cost?.perKg ?: notAvailable))
        Text(stringResource(R.string.recipe_detail_cost_per_shot, cost?.perShot ?: notAvailable))
    }
}

/** The roaster section shows when the product has a description or roaster tags. */
internal fun shouldShowRoasterSection(product: CoffeeProduct): Boolean =
    !product.description.isNullOrBlank() || product.roasterTasteTags.isNotEmpty()

/**
 * Shows the description first, then the taste tags as wrapping chips, skipping each when blank or
 * empty. shouldShowRoasterSection tests the same two conditions, so when it is false this card
 * would show only its title.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RoasterNotesCard(recipe: SavedRecipe) {
    val product = recipe.coffeeProduct
    DetailCard(stringResource(R.string.recipe_detail_section_roaster_notes)) {
        product.description?.takeIf { it.isNotBlank() }?.let { NotesText(it)() }
        if (product.roasterTasteTags.isNotEmpty()) {
            LabelText(stringResource(R.string.recipe_detail_roaster_taste_tags))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(TalbeRelTheme.spacing.tight)) {
                RoasterTagChips(product)(this)
            }
        }
    }
}

/** The website with an open button, or a notice when it is not a web address. */
@Composable
internal fun WebsiteCard(website: String) {
    val uriHandler = LocalUriHandler.current
    val url = if (website.startsWith("http://") || website.startsWith("https://")) website else "https://$website"
    DetailCard(stringResource(R.string.recipe_detail_section_website)) {
        // The stored text is shown as typed, not the prefixed url.
        Text(website, color = TalbeRelTheme.colors.textSecondary)
        // Validity is checked on the prefixed url with Android's WEB_URL pattern, and the open
        // button appears only when the whole string matches.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            // Without an app to open it the tap does nothing.
            TextButton(onClick = { runCatching { uriHandler.openUri(url) } }) {
                Text(stringResource(R.string.recipe_detail_open_website))
            }
        } else {
            Text(stringResource(R.string.recipe_detail_invalid_url), color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Both labels always show. Blank final notes and an empty tag list each fall back to the
 * not-available text rather than being hidden.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PersonalNotesCard(recipe: SavedRecipe) {
    val notAvailable = stringResource(R.string.recipe_detail_not_available)
    DetailCard(stringResource(R.string.recipe_detail_section_personal_notes)) {
        LabelText(stringResource(R.string.recipe_detail_final_notes))
        NotesText(recipe.finalTasteNotes?.takeIf { it.isNotBlank() } ?: notAvailable)()
        LabelText(stringResource(R.string.recipe_detail_taste_tags))
        if (recipe.tags.isEmpty()) {
            NotesText(notAvailable)()
        } else {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(TalbeRelTheme.spacing.tight)) {
                TagChipsContent(recipe)(this)
            }
        }
    }
}

/** Edit and fork, then delete and export, two to a row. */
@Composable
internal fun ActionButtonsSection(
    onEdit: () -> Unit,
    onForkClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onExport: () -> Unit,
) {
    val colors = TalbeRelTheme.colors
    val spacing = TalbeRelTheme.spacing
    Column(verticalArrangement = Arrangement.spacedBy(spacing.tight)) {
        // weight(1f) on each button splits the row into equal halves, whatever the label lengths.
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.tight)) {
            Button(onClick = onEdit, modifier = Modifier.weight(1f)) { EditButtonContent(colors, spacing)(this) }
            Button(onClick = onForkClick, modifier = Modifier.weight(1f)) { ForkButtonContent(colors, spacing)(this) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.tight)) {
            // Delete is filled with the destructive colour and export is outlined, so the buttons
            // in this row look different from edit and fork.
            Button(
                onClick = onDeleteClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = colors.destructive),
            ) { DeleteButtonContent(colors, spacing)(this) }
            OutlinedButton(onClick = onExport, modifier = Modifier.weight(1f)) { ExportButtonContent(spacing)(this) }
        }
    }
}
