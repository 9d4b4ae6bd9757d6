/*
 * Renders step 2 of the shot flow as one scrolling form where the user attaches a photo, picks
 * taste tags and types a description, website and price. The screen holds no form data: every
 * section reads its values from CoffeeRecipeEnrichmentState and reports each edit through a
 * callback, so a field only changes once the caller writes the new value back into the state. The
 * only things this file remembers itself are the scroll position and the photo picker launcher.
 * Validation messages arrive as nullable strings on the state, and a non-null one marks its field
 * as an error and prints the text under it.
 */
package com.talberel.ui.screens.shotflow.enrichment

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PriceChange
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talberel.R
import com.talberel.domain.data.CoffeeReferenceData
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.components.ShotFlowTopBar
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Passes each state field to one section and each callback through unchanged, so the order of the
 * calls in the Column is the order on screen. currentStep is fixed at 2, so the top bar marks this
 * screen as step 2 whatever stepState holds; stepState only decides how the other steps look and
 * whether they can be selected.
 */
@Composable
fun CoffeeRecipeEnrichmentScreen(
    state: CoffeeRecipeEnrichmentState,
    stepState: ShotFlowStepState,
    onDescriptionChanged: (String) -> Unit,
    onWebsiteChanged: (String) -> Unit,
    onPriceChanged: (String) -> Unit,
    onToggleTag: (String) -> Unit,
    onCustomTagChanged: (String) -> Unit,
    onAddCustomTag: () -> Unit,
    onToggleShowAll: (Boolean) -> Unit,
    onPhotoPicked: (Uri?) -> Unit,
    onStepSelected: (Int) -> Unit,
    onHome: () -> Unit,
    onStartOver: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Theme spacing sets the outer padding and the gaps between cards, while the cards below use
    // fixed dp values inside, so changing the theme spacing moves the cards but not their
    // contents.
    val spacing = TalbeRelTheme.spacing

    // innerPadding is applied before verticalScroll so the scrolling area starts below the top
    // bar; the second padding sits inside the scroll, so it scrolls away with the content instead
    // of staying as a fixed margin.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ShotFlowTopBar(
                currentStep = 2,
                stepState = stepState,
                onStepSelected = onStepSelected,
                onHome = onHome,
                onStartOver = onStartOver
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.default, vertical = spacing.medium),
            verticalArrangement = Arrangement.spacedBy(spacing.default)
        ) {
            HeaderCard()

            PhotoSection(
                photoUri = state.photoUri,
                onPhotoPicked = onPhotoPicked
            )

            // onAddCustomTag carries no argument, so whoever handles it has to read the draft text
            // from the state's customTag rather than from this call.
            TasteTagsSection(
                selectedTags = state.selectedTags,
                showAll = state.showAllTags,
                customTag = state.customTag,
                onToggleTag = onToggleTag,
                onToggleShowAll = onToggleShowAll,
                onCustomTagChanged = onCustomTagChanged,
                onAddCustomTag = onAddCustomTag
            )

            // Description, website and price follow the same pattern: the raw string and an
            // optional error go in, every keystroke goes out, and this screen parses and checks
            // nothing.
            DescriptionSection(
                value = state.description,
                error = state.descriptionError,
                onValueChanged = onDescriptionChanged
            )

            WebsiteSection(
                value = state.website,
                error = state.websiteError,
                onValueChanged = onWebsiteChanged
            )

            // The price stays a String, so half-typed input such as "28." can be shown as typed;
            // turning it into a number happens wherever onPriceChanged is handled.
            PriceSection(
                value = state.pricePaid,
                error = state.priceError,
                onValueChanged = onPriceChanged
            )

            // This Spacer adds to the Column's spacedBy gap, so the continue button sits
            // spacing.default plus spacing.medium below the price card.
            Spacer(modifier = Modifier.height(spacing.medium))

            // Continue goes straight to onNext with no check here, so any rule that must hold
            // before leaving the step belongs to the handler.
            ActionButtons(
                onNext = onNext
            )
        }
    }
}

/**
 * Static intro card with a title and a description, both from string resources, on the
 * surfaceVariant color so it stands apart from the white section cards below.
 */
@Composable
private fun HeaderCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = stringResource(R.string.coffee_enrichment_header_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = stringResource(R.string.coffee_enrichment_header_description),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Shows either the chosen photo or a placeholder, both at a fixed 180dp height, so the cards below
 * do not move when a photo is added or removed.
 */
@Composable
private fun PhotoSection(
    photoUri: Uri?,
    onPhotoPicked: (Uri?) -> Unit
) {
    // Cancelling the picker delivers null, which is not passed on: null is what the remove button
    // sends, and a cancel keeps the photo that is set.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri -> if (uri != null) onPhotoPicked(uri) }
    )

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionTitle(
                title = stringResource(R.string.coffee_enrichment_photo_title),
                icon = Icons.Outlined.AddAPhoto
            )

            // Coil's AsyncImage loads the Uri itself; with no contentScale given it uses its
            // default fit, so a photo with a different shape may leave empty bands inside the
            // 180dp box.
            if (photoUri != null) {
                AsyncImage(
                    model = photoUri,
                    contentDescription = stringResource(R.string.coffee_enrichment_photo_description),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                )
            } else {
                // wrapContentSize lets the placeholder text keep its own size and sit centred,
                // since Surface otherwise stretches its only child to the full box.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    tonalElevation = 0.dp
                ) {
                    Text(
                        text = stringResource(R.string.coffee_enrichment_photo_placeholder),
                        modifier = Modifier.wrapContentSize(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // ImageOnly limits the system photo picker to images, so videos are never offered.
                Button(
                    onClick = {
                        launcher.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly
                            )
                        )
                    }
                ) {
                    Text(stringResource(R.string.coffee_enrichment_photo_pick))
                }
                // The remove button exists only while a photo is set and is the one path that
                // sends null to onPhotoPicked.
                if (photoUri != null) {
                    OutlinedButton(onClick = { onPhotoPicked(null) }) {
                        Text(stringResource(R.string.coffee_enrichment_photo_remove))
                    }
                }
            }
        }
    }
}

/**
 * Builds one chip list from the catalog followed by any selected tags that are not in it, and
 * shows only its first 8 entries until the user expands it. Example: with 20 catalog tags and one
 * custom tag selected, allTags has 21 entries, and the collapsed view shows catalog entries 0 to
 * 7, so the custom chip and any selected catalog tag from index 8 on stay hidden until show all.
 * Those hidden tags still appear in the summary line at the bottom.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun TasteTagsSection(
    selectedTags: Set<String>,
    showAll: Boolean,
    customTag: String,
    onToggleTag: (String) -> Unit,
    onToggleShowAll: (Boolean) -> Unit,
    onCustomTagChanged: (String) -> Unit,
    onAddCustomTag: () -> Unit
) {
    val catalog = CoffeeReferenceData.tasteCatalog
    // Selected tags that are not in the catalog are shown after the catalog entries.
    val customTags = selectedTags.filter { !catalog.contains(it) }
    // Because custom tags are filtered against the catalog first, a tag never gets two chips.
    // Catalog order comes first, then the custom tags in the set's own order.
    val allTags = catalog + customTags
    // take(8) on a shorter list returns the whole list, so with 8 or fewer tags the show all
    // button changes nothing on screen.
    val visibleTags = if (showAll) allTags else allTags.take(8)

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionTitle(
                title = stringResource(R.string.coffee_enrichment_taste_tags_title),
                icon = Icons.Outlined.Info
            )

            Text(
                text = stringResource(R.string.coffee_enrichment_taste_tags_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The chip label is the display name, but onToggleTag gets the raw tag, which is
                // the value stored in selectedTags and looked up for the selected check.
                visibleTags.forEach { tag ->
                    FilterChip(
                        selected = tag in selectedTags,
                        onClick = { onToggleTag(tag) },
                        label = { Text(CoffeeReferenceData.tasteDisplayName(tag)) }
                    )
                }
            }

            // Sends the opposite of the current flag; the view only expands or collapses once the
            // caller stores it back as showAllTags.
            TextButton(onClick = { onToggleShowAll(!showAll) }) {
                Icon(
                    imageVector = if (showAll) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = null
                )
                Text(
                    stringResource(
                        if (showAll) R.string.coffee_enrichment_taste_tags_show_less
                        else R.string.coffee_enrichment_taste_tags_show_all
                    )
                )
            }

            OutlinedTextField(
                value = customTag,
                onValueChange = onCustomTagChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.coffee_enrichment_custom_tag_label)) },
                singleLine = true
            )

            // Enabled only when the draft holds at least one non-whitespace character, so an empty
            // or all-space draft cannot be added. Trimming, and catching a tag that is already
            // selected, are not done here.
            Button(
                onClick = onAddCustomTag,
                enabled = customTag.isNotBlank()
            ) {
                Text(stringResource(R.string.coffee_enrichment_add_custom_tag))
            }

            // Lists every selected tag, including ones whose chips are hidden while collapsed. It
            // follows the set's order, not the chip order, and fills the joined names into the
            // string resource as its one format argument.
            if (selectedTags.isNotEmpty()) {
                Text(
                    text = stringResource(
                        R.string.coffee_enrichment_selected_tags,
                        selectedTags.joinToString(", ") { CoffeeReferenceData.tasteDisplayName(it) }
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Multi-line description field with a fixed 160dp height and at most six visible lines. The
 * keyboard starts sentences with a capital letter, and the Next key moves focus to the website
 * field.
 */
@Composable
private fun DescriptionSection(
    value: String,
    error: String?,
    onValueChanged: (String) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionTitle(
                title = stringResource(R.string.coffee_enrichment_description_label),
                icon = Icons.Outlined.Description
            )

            OutlinedTextField(
                value = value,
                onValueChange = onValueChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                textStyle = MaterialTheme.typography.bodyMedium,
                placeholder = { Text(stringResource(R.string.coffee_enrichment_description_placeholder)) },
                isError = error != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next
                ),
                maxLines = 6
            )

            // Shown only while the state holds a message, so clearing descriptionError removes
            // both this text and the red outline.
            if (error != null) {
                ErrorText(error)
            }
        }
    }
}

/**
 * Single-line website field using the URI keyboard layout. The text is sent on as typed, with no
 * check that it forms a valid address.
 */
@Composable
private fun WebsiteSection(
    value: String,
    error: String?,
    onValueChanged: (String) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionTitle(
                title = stringResource(R.string.coffee_enrichment_website_label),
                icon = Icons.Outlined.Link
            )

            OutlinedTextField(
                value = value,
                onValueChange = onValueChanged,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.coffee_enrichment_website_placeholder)) },
                isError = error != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Next
                ),
                singleLine = true
            )

            if (error != null) {
                ErrorText(error)
            }
        }
    }
}

/**
 * Price field with a number keyboard and the Done key as the form's last input. The keyboard type
 * is only a hint to the IME, so onValueChanged can still receive any text, for example pasted
 * letters.
 */
@Composable
private fun PriceSection(
    value: String,
    error: String?,
    onValueChanged: (String) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionTitle(
                title = stringResource(R.string.coffee_enrichment_price_label),
                icon = Icons.Outlined.PriceChange
            )

            OutlinedTextField(
                value = value,
                onValueChange = onValueChanged,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.coffee_enrichment_price_placeholder)) },
                isError = error != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                singleLine = true
            )

            if (error != null) {
                ErrorText(error)
            }
        }
    }
}

/**
 * Icon and bold title used at the top of each section card. The icon has no content description,
 * so screen readers announce only the title.
 */
@Composable
private fun SectionTitle(title: String, icon: ImageVector) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * A single full-width continue button in a Column whose 12dp spacing has nothing else to separate.
 */
@Composable
private fun ActionButtons(
    onNext: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Button(
            onClick = onNext,
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium
        ) {
            Text(stringResource(R.string.coffee_enrichment_button_continue))
        }
    }
}

/**
 * Prints the message exactly as the state gives it, in the theme's error color; the text is never
 * looked up as a resource here.
 */
@Composable
private fun ErrorText(message: String) {
    Text(
        text = message,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.error
    )
}

/**
 * Sample state with one catalog tag selected and the first steps filled and enabled. Every
 * callback is a no-op, so taps change nothing in the preview. tasteCatalog[11] comes after the
 * first 8 tags and showAllTags is false, so its chip is hidden and it shows up only in the
 * selected tags summary.
 */
@Preview(name = "Recipe Enrichment Screen", showBackground = true)
@Composable
private fun CoffeeRecipeEnrichmentPreview() {
    TalbeRelTheme {
        // tasteCatalog[11] needs at least 12 entries, or the preview fails with an index error.
        CoffeeRecipeEnrichmentScreen(
            state = CoffeeRecipeEnrichmentState(
                description = "Dark chocolate, baking spices, tamarind",
                website = "example.com/coffees/trinity",
                pricePaid = "28",
                showAllTags = false,
                selectedTags = setOf(CoffeeReferenceData.tasteCatalog[11])
            ),
            stepState = ShotFlowStepState(step1Filled = true, step2Filled = true, step2Enabled = true, step3Enabled = true),
            onDescriptionChanged = {},
            onWebsiteChanged = {},
            onPriceChanged = {},
            onToggleTag = {},
            onCustomTagChanged = {},
            onAddCustomTag = {},
            onToggleShowAll = {},
            onPhotoPicked = {},
            onStepSelected = {},
            onHome = {},
            onStartOver = {},
            onNext = {}
        )
    }
}
