/*
 * Draws one shot as a card whose header row shows the formatted time and a row of stars. A tap on
 * that row only calls onToggle, and the caller's isExpanded flag decides whether the action area
 * animates in, so expansion state lives with the caller. The small composables below render a
 * label and value line and the resume, hide and delete labels, using string resources and the
 * theme spacing.
 */
package com.talberel.ui.screens.continueanalysis

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.data.repository.ContinueRecentGroup
import com.talberel.data.repository.ContinueShot
import com.talberel.ui.theme.TalbeRelSpacing
import com.talberel.ui.theme.TalbeRelTheme
import java.text.DateFormat
import java.util.Date

/**
 * A shot's date and stars; a tap expands it to its parameters and actions.
 */
@Composable
internal fun ShotRow(
    group: ContinueRecentGroup,
    shot: ContinueShot,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onResume: () -> Unit,
    onHide: () -> Unit,
    onDelete: () -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    // Spacing comes from the theme, so the card padding follows TalbeRelTheme rather than fixed dp
    // values.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(spacing.card)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The time text is rebuilt on every recomposition from the raw millisecond
                // timestamp.
                Text(text = formatShotTime(shot.timestampMillis), style = MaterialTheme.typography.bodyLarge)
                // One glyph per star, so a rating of 3 gives "★★★" and 0 gives an empty text;
                // String.repeat throws IllegalArgumentException for a negative count.
                Text(text = "★".repeat(shot.starRating), color = TalbeRelTheme.colors.starFilled)
            }
            // The body stays composed only while visible; collapsing animates it out and then
            // removes it.
            AnimatedVisibility(visible = isExpanded) {
                // ShotRowActions returns content that needs a receiver, and this passes the
                // AnimatedVisibility scope as that receiver.
                ShotRowActions(spacing, shot, onResume, onHide, onDelete)(this)
            }
        }
    }
}

/**
 * Uses the default locale and time zone with a medium date and a short time, and builds a new
 * DateFormat on each call.
 */
internal fun formatShotTime(millis: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))

@Composable
internal fun ShotParameterRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = MaterialTheme.typography.bodyMedium)
        Text(text = value, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun RowScope.ResumeShotLabel(spacing: TalbeRelSpacing) {
    // Content is resolved with both the ShotRowContinueContent instance and this RowScope as
    // receivers, so this label can only be called inside a row-scoped slot.
    with(ShotRowContinueContent(spacing)) { Content() }
}

@Composable
internal fun HideShotLabel() {
    Text(text = stringResource(R.string.continue_analysis_hide_shot))
}

@Composable
internal fun DeleteShotLabel() {
    Text(text = stringResource(R.string.continue_analysis_delete_shot))
}
