/*
 * Draws one collapsible settings section as a full-width card. The header row holds an icon, the
 * title and description, and a chevron that points up or down to match isExpanded. The whole
 * header row is clickable, and a tap only calls onToggle. The card keeps no open or closed state
 * of its own, so nothing changes until the caller passes a new isExpanded back in. The content
 * lambda is composed below the header only while the card is expanded.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.talberel.ui.theme.TalbeRelTheme

/**
 * A settings card: the header row toggles the card, and the content is shown only while expanded.
 */
@Composable
internal fun SettingsSectionCard(
    icon: ImageVector,
    title: String,
    description: String,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    content: @Composable () -> Unit,
) {
    val spacing = TalbeRelTheme.spacing
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(spacing.card),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            // Both icons are decorative and have no content description, so the title and
            // description texts carry the meaning for accessibility services.
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            // weight(1f) gives the text column all the width left after the two icons, which keeps
            // the chevron pinned to the right edge however long the texts are.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(
                    description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The chevron only mirrors isExpanded; it has no click handler of its own and reacts
            // through the row's click.
            Icon(
                if (isExpanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                contentDescription = null,
            )
        }
        // The content is composed only while expanded. Anything it holds with remember is dropped
        // when the card closes and starts fresh when it opens again.
        if (isExpanded) {
            // Top padding is left out, because the header row's own padding already separates it
            // from the content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = spacing.card, end = spacing.card, bottom = spacing.card),
                verticalArrangement = Arrangement.spacedBy(spacing.medium),
            ) {
                content()
            }
        }
    }
}
