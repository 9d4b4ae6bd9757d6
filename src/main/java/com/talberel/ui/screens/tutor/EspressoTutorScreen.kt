/*
 * Renders a scrolling espresso lesson: a header, a mode selector, a legend, one card per
 * TutorCatalog item, a random-tip card and a footer. EspressoTutorScreen owns every piece of
 * interactive state and passes the chosen mode and each item's expanded flag down to
 * TutorItemCard. TutorItemCard lays an item out inside the shared TutorSectionCard wrapper and
 * draws each of its impacts with TutorImpactRow. Taps on segments, cards and the shuffle button
 * write only to that local state, while back and home are handed to the caller's callbacks.
 */
package com.talberel.ui.screens.tutor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.ui.theme.TalbeRelTheme

/**
 * Pool for the shuffle button. Android resource ids are never 0, so on the first tap the filter in
 * the click handler keeps all five entries; on later taps it keeps the four that differ from the
 * tip on screen. The list must hold at least two entries, because random() throws on an empty
 * list.
 */
private val randomTips = listOf(
    R.string.tutor_random_tip_change_one_variable,
    R.string.tutor_random_tip_consistent_dose,
    R.string.tutor_random_tip_sour_vs_bitter,
    R.string.tutor_random_tip_stop_at_peak,
    R.string.tutor_random_tip_taste_at_drinking_temp,
)

/**
 * Read-only lesson over TutorCatalog. Mode, expanded cards and the drawn tip are local state; the
 * screen reads and writes nothing else.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EspressoTutorScreen(
    onBack: () -> Unit,
    onClearNavigation: () -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    // The mode survives configuration changes and recreation, because an enum value can be stored
    // by the default saver.
    var mode by rememberSaveable { mutableStateOf(TutorMode.SIMPLE) }
    // Plain remember, so expanded cards collapse again on rotation or recreation while mode and
    // tip persist. Each toggle assigns a new set rather than mutating this one, and that
    // assignment is what triggers recomposition.
    var expandedIds by remember { mutableStateOf(emptySet<String>()) }
    // 0 = no tip drawn yet, so the fallback text shows.
    var tipRes by rememberSaveable { mutableStateOf(0) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.tutor_screen_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                actions = {
                    IconButton(onClick = onClearNavigation) {
                        Icon(Icons.Filled.Home, contentDescription = stringResource(R.string.common_home))
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.default, vertical = spacing.medium),
            verticalArrangement = Arrangement.spacedBy(spacing.default),
        ) {
            Text(
                text = stringResource(R.string.tutor_header_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.tutor_header_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            TutorSectionCard {
                Text(stringResource(R.string.tutor_toggle_header_title), style = MaterialTheme.typography.titleMedium)
                Text(
                    text = stringResource(R.string.tutor_toggle_header_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Resolved here because stringResource is composable and cannot be called inside
                // the non-composable semantics block below.
                val modeA11y = stringResource(R.string.tutor_a11y_display_mode)
                SingleChoiceSegmentedButtonRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = modeA11y },
                ) {
                    // The segment order follows the declaration order of TutorMode.
                    // itemShape(index, size) gives only the first and last segments their rounded
                    // outer corners, so a new mode needs only a titleRes to appear here.
                    TutorMode.entries.forEachIndexed { index, entry ->
                        SegmentedButton(
                            selected = mode == entry,
                            onClick = { mode = entry },
                            shape = SegmentedButtonDefaults.itemShape(index, TutorMode.entries.size),
                        ) {
                            Text(stringResource(entry.titleRes))
                        }
                    }
                }
            }

            TutorSectionCard {
                Text(stringResource(R.string.tutor_legend_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.tutor_legend_minus), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.tutor_legend_zero), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.tutor_legend_plus), style = MaterialTheme.typography.bodySmall)
            }

            // Tweaks first, then roasts; ids are unique across both lists.
            (TutorCatalog.tweaks + TutorCatalog.roasts).forEach { item ->
                val expanded = item.id in expandedIds
                // Expansion is keyed by item id, so two items sharing an id would open and close
                // together. The lambda captures this pass's expanded flag: with an empty set,
                // tapping item "x" gives {"x"}, and tapping it again gives {}.
                TutorItemCard(
                    item = item,
                    mode = mode,
                    expanded = expanded,
                    onToggle = { expandedIds = if (expanded) expandedIds - item.id else expandedIds + item.id },
                )
            }

            TutorSectionCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Lightbulb, contentDescription = null, tint = MaterialTheme.colorScheme.tertiary)
                    // A tipRes of 0 cannot be resolved by stringResource, so the fallback string
                    // is shown until the first draw.
                    Text(
                        text = stringResource(if (tipRes == 0) R.string.tutor_random_tip_fallback else tipRes),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(start = spacing.tight),
                    )
                }
                // The first tap draws a tip; later taps shuffle to a different one.
                val shuffleA11y = stringResource(R.string.tutor_random_tip_shuffle_a11y)
                // Before the first draw the button is labelled only by its visible text. After
                // that, the shuffle description is attached for accessibility services.
                OutlinedButton(
                    onClick = { tipRes = randomTips.filter { it != tipRes }.random() },
                    modifier = if (tipRes == 0) Modifier else Modifier.semantics { contentDescription = shuffleA11y },
                ) {
                    // Decorative: the Text beside the icon names the action.
                    Icon(Icons.Outlined.Shuffle, contentDescription = null, modifier = Modifier.size(18.dp))
                    // The label switches from the draw text to the shuffle text once tipRes is
                    // nonzero, and it stays on shuffle for the rest of the screen's life.
                    Text(
                        text = stringResource(
                            if (tipRes == 0) R.string.tutor_random_tip_button else R.string.tutor_random_tip_shuffle_label
                        ),
                        modifier = Modifier.padding(start = spacing.tight),
                    )
                }
            }

            // An inner Column with no spacing keeps the two footer lines tight, while the outer
            // spacedBy still separates the footer from the card above it.
            Column {
                Text(
                    text = stringResource(R.string.tutor_footer_line1),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = stringResource(R.string.tutor_footer_line2),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Shared card shell: full width, surface container colour, card padding, and tight spacing between
 * the children it stacks vertically.
 */
@Composable
private fun TutorSectionCard(content: @Composable () -> Unit) {
    val spacing = TalbeRelTheme.spacing
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            modifier = Modifier.padding(spacing.card),
            verticalArrangement = Arrangement.spacedBy(spacing.tight),
        ) {
            // The content is a plain composable lambda, not a ColumnScope extension. Callers
            // therefore cannot use Column-only modifiers, but everything they emit is still
            // stacked by this Column.
            content()
        }
    }
}

/**
 * Summary and impacts always show. The details show in the detailed mode or when expanded; the pro
 * tips only when expanded.
 */
@Composable
private fun TutorItemCard(
    item: TutorItem,
    mode: TutorMode,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    TutorSectionCard {
        // The whole header row is the tap target. onClickLabel tells accessibility services
        // whether a tap will expand or collapse the card, and it flips with expanded.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClickLabel = stringResource(
                        if (expanded) R.string.tutor_accessibility_hint_collapse else R.string.tutor_accessibility_hint_expand
                    ),
                    onClick = onToggle,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            // weight(1f) gives the title column all the width left over, which keeps the chevron
            // pinned to the trailing edge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = spacing.medium),
            ) {
                Text(stringResource(item.titleRes), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    text = stringResource(item.subtitleRes),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Unlike the item icon, the chevron has a description, so the current open or closed
            // state is announced.
            Icon(
                imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                contentDescription = stringResource(if (expanded) R.string.tutor_action_collapse else R.string.tutor_action_expand),
            )
        }
        Text(stringResource(item.summaryRes), style = MaterialTheme.typography.bodyMedium)
        // One TutorImpactRow per impact, in catalogue order.
        item.impacts.forEach { TutorImpactRow(it) }
        // In SIMPLE mode with the card collapsed, only the summary and impacts show. In DETAILED
        // mode with the card collapsed, the details show too. When expanded in either mode, the
        // pro tips are added as well.
        if (expanded || mode == TutorMode.DETAILED) {
            Text(stringResource(item.detailsRes), style = MaterialTheme.typography.bodyMedium)
        }
        if (expanded) {
            Text(
                text = stringResource(R.string.tutor_pro_tips_label),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // The bullet is prepended here, so the pro-tip strings carry no bullet of their own.
            item.proTips.forEach { tip ->
                Text("• " + stringResource(tip), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * One impact as an icon, the dimension name and a signed, colour-coded delta, announced by
 * accessibility services as a single merged phrase.
 */
@Composable
private fun TutorImpactRow(impact: TutorImpact) {
    val spacing = TalbeRelTheme.spacing
    // Resolved once and used both for the visible text and for the merged description.
    val label = stringResource(impact.dimension.titleRes)
    // Catalogue deltas stay within -2..+2.
    val value = stringResource(
        when (impact.delta) {
            -2 -> R.string.tutor_accessibility_value_minus_two
            -1 -> R.string.tutor_accessibility_value_minus_one
            0 -> R.string.tutor_accessibility_value_zero
            1 -> R.string.tutor_accessibility_value_plus_one
            else -> R.string.tutor_accessibility_value_plus_two
        }
    )
    // mergeDescendants makes the row one focus stop. Its description uses the spelled-out value
    // resource rather than the visible "+1". For example, a delta of -1 is read as the dimension
    // title, a colon, then the minus_one string.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = "$label: $value" },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative: the label already names the dimension.
        Icon(
            impact.dimension.icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The weighted label pushes the delta to the trailing edge of the row.
        Text(label, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f).padding(start = spacing.tight))
        // Positive deltas get an explicit plus sign, while negative ones already carry a minus
        // from toString(). So 2 shows as "+2", -1 as "-1" and 0 as "0".
        Text(
            text = if (impact.delta > 0) "+${impact.delta}" else impact.delta.toString(),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = when {
                // The colour follows the sign: primary for a rise, error for a fall, and a muted
                // variant for zero.
                impact.delta > 0 -> MaterialTheme.colorScheme.primary
                impact.delta < 0 -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}
