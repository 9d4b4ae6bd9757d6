/*
 * Renders the taste-evaluation step of a shot flow as a Compose screen whose taste choices, star
 * rating, selected tags, notes, snackbar message and step state all arrive as parameters. Every
 * edit leaves through a callback, so the caller owns that state and must feed the new values back
 * for the screen to change. Only the show-all-tags flag, the snackbar host and the scroll position
 * are held here. The top-level function stacks private cards in one scrolling column, and the
 * cards turn each TasteDimension and TasteDelta into string resources through the extension
 * functions at the end. Analyze and save stay disabled until a star rating is set and every
 * dimension has a choice.
 */
package com.talberel.ui.screens.tasteevaluation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.domain.data.CoffeeReferenceData
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.ui.components.ShotFlowStepState
import com.talberel.ui.components.ShotFlowTopBar
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Entry point of the screen; it derives the enable flag for the action buttons and wires each card
 * to the matching callback without transforming the values. A null snackbarMessage shows nothing.
 * A non-null one is shown once, and then onSnackbarShown fires so the caller can clear it.
 */
@Composable
fun TasteEvaluationScreen(
    tasteChoices: Map<TasteDimension, TasteDelta>,
    starRating: Int,
    onTasteDeltaChanged: (TasteDimension, TasteDelta) -> Unit,
    onStarRatingChanged: (Int) -> Unit,
    onAnalyze: () -> Unit,
    onSaveRecipe: () -> Unit,
    onBack: () -> Unit,
    selectedTags: Set<String>,
    onTagToggled: (String) -> Unit,
    notes: String,
    onNotesChanged: (String) -> Unit,
    snackbarMessage: String? = null,
    onSnackbarShown: () -> Unit = { /* no-op default */ },
    stepState: ShotFlowStepState,
    onStepSelected: (Int) -> Unit,
    onHome: () -> Unit,
    onStartOver: () -> Unit,
    roasterTags: List<String>,
    modifier: Modifier = Modifier
) {
    val spacing = TalbeRelTheme.spacing
    // Remembered so the enum array is copied into a list once rather than on every recomposition.
    // As an example, with starRating 5 but only four of the five dimensions present in
    // tasteChoices, canAnalyze below is false.
    val dimensions = remember { TasteDimension.values().toList() }
    // Analysis needs a star rating and a choice for every taste dimension.
    val canAnalyze = starRating > 0 && dimensions.all { dimension -> tasteChoices[dimension] != null }
    // The host state is remembered so a snackbar that is showing or queued survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollState = rememberScrollState()
    // Purely local UI state: it is never reported to the caller and resets to false when the
    // screen leaves composition.
    var showAllTags by remember { mutableStateOf(false) }

    // Keyed on the message, so the effect restarts only when the string changes. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is onSnackbarShown
    // called. If a new message arrives first, this coroutine is cancelled and the callback for the
    // old one never runs. Setting the same string again without clearing it in between does not
    // show it twice.
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            onSnackbarShown()
        }
    }

    // The top bar is told this is step 4 of the flow. In the column below, innerPadding is applied
    // before verticalScroll so content scrolls between the scaffold bars. The spacing padding
    // comes after the scroll, so it becomes part of the scrolled content.
    Scaffold(
        modifier = modifier,
        topBar = {
            ShotFlowTopBar(
                currentStep = 4,
                stepState = stepState,
                onStepSelected = onStepSelected,
                onHome = onHome,
                onStartOver = onStartOver
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(
                    horizontal = spacing.default,
                    vertical = spacing.medium
                ),
            verticalArrangement = Arrangement.spacedBy(spacing.default)
        ) {
            // The cards render top to bottom in this order, separated by spacing.default.
            EvaluationHeaderCard()
            TasteBalanceCard(
                tasteChoices = tasteChoices,
                onTasteDeltaChanged = onTasteDeltaChanged
            )
            // The show-all flag is hoisted into this function and passed down with a setter
            // lambda, so the card itself keeps no state.
            TasteTagsCard(
                roasterTags = roasterTags,
                selectedTags = selectedTags,
                showAllTags = showAllTags,
                onToggleShowAll = { showAllTags = it },
                onTagToggled = onTagToggled,
                notes = notes,
                onNotesChanged = onNotesChanged
            )
            StarRatingCard(
                starRating = starRating,
                onStarRatingChanged = onStarRatingChanged
            )
            // The same canAnalyze flag gates both the analyze and the save button.
            ActionSection(
                analyzeEnabled = canAnalyze,
                onAnalyze = onAnalyze,
                onSaveRecipe = onSaveRecipe
            )

            // Back is a plain centred text button placed after the action section, inside the
            // scrolling content.
            TextButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text(stringResource(id = R.string.common_back))
            }
        }
    }
}

/**
 * Static header with a title and a description on the primary container colour; it takes no state.
 */
@Composable
private fun EvaluationHeaderCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = stringResource(id = R.string.taste_eval_header),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                text = stringResource(id = R.string.taste_eval_header_description),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Lists one TasteDimensionRow per dimension, in enum declaration order. A dimension missing from
 * tasteChoices gets a null delta, which the row shows as not set.
 */
@Composable
private fun TasteBalanceCard(
    tasteChoices: Map<TasteDimension, TasteDelta>,
    onTasteDeltaChanged: (TasteDimension, TasteDelta) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            SectionHeader(
                icon = Icons.Outlined.Tune,
                title = stringResource(id = R.string.taste_eval_balance_title)
            )
            Text(
                text = stringResource(id = R.string.taste_eval_balance_instruction),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Each row's lambda captures its own dimension, so the row only reports the chosen
            // delta and this card pairs it with the dimension.
            TasteDimension.values().forEach { dimension ->
                TasteDimensionRow(
                    dimension = dimension,
                    delta = tasteChoices[dimension],
                    onDeltaSelected = { delta ->
                        onTasteDeltaChanged(dimension, delta)
                    }
                )
            }
        }
    }
}

/**
 * Shows one dimension as a name with a one-line description, a status label on the right, and a
 * row of chips with one chip per TasteDelta. A null delta means no choice has been made yet.
 */
@Composable
private fun TasteDimensionRow(
    dimension: TasteDimension,
    delta: TasteDelta?,
    onDeltaSelected: (TasteDelta) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(id = dimension.displayNameRes()),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = stringResource(id = dimension.descriptionRes()),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // A missing choice uses the error colour, matching the disabled action buttons.
            // BALANCED uses primary, and TOO_LITTLE or TOO_MUCH use secondary.
            val hintColor = when {
                delta == null -> MaterialTheme.colorScheme.error
                delta == TasteDelta.BALANCED -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.secondary
            }
            // The label wording depends on the dimension. For example, BALANCE with TOO_LITTLE
            // resolves to taste_eval_balance_left, whereas ACIDITY with TOO_LITTLE resolves to
            // taste_eval_acidity_low. A null delta falls back to the not-set string.
            val labelText = delta?.let { stringResource(id = dimension.deltaLabelRes(it)) }

            Text(
                text = labelText ?: stringResource(id = R.string.taste_eval_balance_not_set),
                style = MaterialTheme.typography.bodySmall,
                color = hintColor
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One chip per TasteDelta, in enum order. Tapping the chip that is already selected
            // reports the same value again, so this row can change a choice but never clear it.
            TasteDelta.values().forEach { option ->
                TasteDeltaChip(
                    selected = delta == option,
                    text = stringResource(id = dimension.deltaLabelRes(option)),
                    isBalanced = option == TasteDelta.BALANCED,
                    onClick = { onDeltaSelected(option) }
                )
            }
        }
    }
}

/**
 * Declared on RowScope so it can use weight(1f), which gives the chips equal widths in the parent
 * row. A selected BALANCED chip fills with secondary, and the other selected chips fill with
 * primary. Unselected chips use the surface colour with a one-dp outline, and the border is
 * dropped once a chip is selected.
 */
@Composable
private fun RowScope.TasteDeltaChip(
    text: String,
    selected: Boolean,
    isBalanced: Boolean,
    onClick: () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    val baseColor = if (isBalanced) {
        colorScheme.secondary
    } else {
        colorScheme.primary
    }
    val onBaseColor = if (isBalanced) {
        colorScheme.onSecondary
    } else {
        colorScheme.onPrimary
    }

    val border = if (selected) {
        null
    } else {
        BorderStroke(1.dp, colorScheme.outline)
    }

    // The clickable modifier sits on the Surface, so the whole rounded area responds to taps, not
    // only the text.
    Surface(
        modifier = Modifier
            .weight(1f)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) baseColor else colorScheme.surface,
        contentColor = if (selected) onBaseColor else colorScheme.onSurface,
        border = border
    ) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Builds two cards: a display-only card of roaster tags and an interactive card of taste tags with
 * a notes field. The show-all state and the selection are both owned by the caller.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TasteTagsCard(
    roasterTags: List<String>,
    selectedTags: Set<String>,
    showAllTags: Boolean,
    onToggleShowAll: (Boolean) -> Unit,
    onTagToggled: (String) -> Unit,
    notes: String,
    onNotesChanged: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The roaster card is omitted entirely when the list is empty, rather than shown with no
        // chips.
        if (roasterTags.isNotEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    SectionHeader(
                        icon = Icons.Outlined.Tag,
                        title = stringResource(id = R.string.taste_eval_roaster_tags_title)
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The chips are disabled and their onClick does nothing, so roaster tags
                        // can only be read here, never selected.
                        roasterTags.forEach { tag ->
                            AssistChip(
                                onClick = {},
                                enabled = false,
                                label = { Text(tag) }
                            )
                        }
                    }
                }
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                SectionHeader(
                    icon = Icons.Outlined.Person,
                    title = stringResource(id = R.string.taste_eval_user_tags_title)
                )
                Text(
                    text = stringResource(id = R.string.taste_eval_tags_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )

                // Selected tags that are not in the catalog are appended after the catalog
                // entries, so custom selections stay visible and can be toggled off. For example,
                // if the catalog held 10 tags and "x" were also selected, allTags would have 11
                // entries with "x" last. The collapsed view would then hide "x" until show-all is
                // on.
                val catalogTags = CoffeeReferenceData.tasteCatalog
                val extraSelected = selectedTags.filterNot { it in catalogTags }
                val allTags = catalogTags + extraSelected
                // The collapsed view keeps the first 8 entries; take(8) on a shorter list returns
                // all of them.
                val visibleTags = if (showAllTags) {
                    allTags
                } else {
                    allTags.take(8)
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A chip's selected state comes only from membership in selectedTags. Tapping
                    // it just reports the tag, and the caller decides whether that adds or removes
                    // it.
                    visibleTags.forEach { tag ->
                        FilterChip(
                            selected = tag in selectedTags,
                            onClick = { onTagToggled(tag) },
                            label = { Text(tag) }
                        )
                    }
                }

                // The toggle flips the hoisted flag and is shown whatever the number of tags. Its
                // label switches between show-less and show-all.
                TextButton(
                    onClick = { onToggleShowAll(!showAllTags) }
                ) {
                    val labelRes = if (showAllTags) {
                        R.string.taste_eval_tags_show_less
                    } else {
                        R.string.taste_eval_tags_show_all
                    }
                    Text(stringResource(id = labelRes))
                }

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(id = R.string.taste_eval_notes_prompt),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium
                    )
                    // Truncation happens before the callback, so the caller never receives longer
                    // text. A paste that overshoots keeps its first 400 characters instead of
                    // being rejected. The field has a fixed 140 dp height with at most six visible
                    // lines.
                    OutlinedTextField(
                        value = notes,
                        // Notes are capped at 400 characters.
                        onValueChange = { onNotesChanged(it.take(400)) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp),
                        label = { Text(stringResource(id = R.string.taste_eval_notes_label)) },
                        placeholder = { Text(stringResource(id = R.string.taste_eval_notes_placeholder)) },
                        maxLines = 6
                    )
                }
            }
        }
    }
}

/**
 * Shows five star buttons; tapping the star at index i reports i + 1, so reported ratings run from
 * 1 to 5. Stars whose number is at most starRating are filled. For example, a rating of 3 fills
 * the first three stars and outlines the last two, and 0 outlines all five. Nothing here reports
 * 0, so a rating can be changed but not cleared.
 */
@Composable
private fun StarRatingCard(
    starRating: Int,
    onStarRatingChanged: (Int) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionHeader(
                icon = Icons.Outlined.Star,
                title = stringResource(id = R.string.taste_eval_star_section_title)
            )
            Text(
                text = stringResource(id = R.string.taste_eval_star_prompt),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                repeat(5) { index ->
                    IconButton(
                        onClick = { onStarRatingChanged(index + 1) }
                    ) {
                        Icon(
                            imageVector = if (index + 1 <= starRating) {
                                Icons.Filled.Star
                            } else {
                                Icons.Outlined.StarBorder
                            },
                            contentDescription = stringResource(
                                id = R.string.taste_eval_star_rating_content_description,
                                index + 1
                            ),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a guidance card above the analyze and save buttons. The detail line switches to the error
 * colour while the buttons are disabled, and both buttons share the one flag, so saving also
 * requires a complete evaluation.
 */
@Composable
private fun ActionSection(
    analyzeEnabled: Boolean,
    onAnalyze: () -> Unit,
    onSaveRecipe: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.taste_eval_action_guidance),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = stringResource(id = R.string.taste_eval_action_detail),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (analyzeEnabled) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.error
                    }
                )
            }
        }

        Button(
            onClick = onAnalyze,
            modifier = Modifier.fillMaxWidth(),
            enabled = analyzeEnabled
        ) {
            Text(stringResource(id = R.string.taste_eval_action_analyze))
        }
        Button(
            onClick = onSaveRecipe,
            modifier = Modifier.fillMaxWidth(),
            enabled = analyzeEnabled
        ) {
            Text(stringResource(id = R.string.taste_eval_action_save))
        }
    }
}

/**
 * Icon-and-title row shared by the cards. The icon has a null content description, so
 * accessibility services read only the title.
 */
@Composable
private fun SectionHeader(icon: ImageVector, title: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * The when expression lists every constant without an else branch. Adding a TasteDimension
 * constant therefore fails compilation until it is mapped here, and the same holds for the two
 * functions below.
 */
private fun TasteDimension.displayNameRes(): Int {
    return when (this) {
        TasteDimension.ACIDITY -> R.string.taste_eval_dimension_acidity
        TasteDimension.SWEETNESS -> R.string.taste_eval_dimension_sweetness
        TasteDimension.BITTERNESS -> R.string.taste_eval_dimension_bitterness
        TasteDimension.BODY -> R.string.taste_eval_dimension_body
        TasteDimension.BALANCE -> R.string.taste_eval_dimension_balance
    }
}

/**
 * Supplies the one-line description under each dimension's name; the row truncates it with an
 * ellipsis.
 */
private fun TasteDimension.descriptionRes(): Int {
    return when (this) {
        TasteDimension.ACIDITY -> R.string.taste_eval_dimension_acidity_description
        TasteDimension.SWEETNESS -> R.string.taste_eval_dimension_sweetness_description
        TasteDimension.BITTERNESS -> R.string.taste_eval_dimension_bitterness_description
        TasteDimension.BODY -> R.string.taste_eval_dimension_body_description
        TasteDimension.BALANCE -> R.string.taste_eval_dimension_balance_description
    }
}

/**
 * Nested mapping from dimension and delta to 15 distinct labels. The BALANCE dimension uses left,
 * center and right wording where the others use low, balanced and high. The same resource serves
 * both the row's status label and the chip text.
 */
private fun TasteDimension.deltaLabelRes(delta: TasteDelta): Int {
    return when (this) {
        TasteDimension.ACIDITY -> when (delta) {
            TasteDelta.TOO_LITTLE -> R.string.taste_eval_acidity_low
            TasteDelta.BALANCED -> R.string.taste_eval_acidity_balanced
            TasteDelta.TOO_MUCH -> R.string.taste_eval_acidity_high
        }
        TasteDimension.SWEETNESS -> when (delta) {
            TasteDelta.TOO_LITTLE -> R.string.taste_eval_sweetness_low
            TasteDelta.BALANCED -> R.string.taste_eval_sweetness_balanced
            TasteDelta.TOO_MUCH -> R.string.taste_eval_sweetness_high
        }
        TasteDimension.BITTERNESS -> when (delta) {
            TasteDelta.TOO_LITTLE -> R.string.taste_eval_bitterness_low
            TasteDelta.BALANCED -> R.string.taste_eval_bitterness_balanced
            TasteDelta.TOO_MUCH -> R.string.taste_eval_bitterness_high
        }
        TasteDimension.BODY -> when (delta) {
            TasteDelta.TOO_LITTLE -> R.string.taste_eval_body_low
            TasteDelta.BALANCED -> R.string.taste_eval_body_balanced
            TasteDelta.TOO_MUCH -> R.string.taste_eval_body_high
        }
        TasteDimension.BALANCE -> when (delta) {
            TasteDelta.TOO_LITTLE -> R.string.taste_eval_balance_left
            TasteDelta.BALANCED -> R.string.taste_eval_balance_center
            TasteDelta.TOO_MUCH -> R.string.taste_eval_balance_right
        }
    }
}
