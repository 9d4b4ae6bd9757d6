package com.talberel.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talberel.ui.theme.TalbeRelTheme

/**
 * Top app bar for the shot-flow edit tree.
 *
 * Three regions across the full width:
 *
 *   [🏠]  [① - 2 - 3 - 4 - 5]  [⟳]
 *
 * - **Home (🏠)** — navigates to the home screen.
 * - **① 2 3 4 5** — fixed-size step circles joined by short connectors.
 *   Their row takes `Modifier.weight(1f)`, so it fills the space between the
 *   home and start-over buttons; the circles are packed to the left.
 * - **⟳** — start-over reset, only rendered when [onStartOver] is provided.
 *
 * States:
 * - **Current step**: primary ring, 2 dp wide.
 * - **Filled** (step has user data): primary fill, onPrimary text.
 * - **Not filled**: transparent fill, onSurface text.
 * - **Disabled**: whole circle at 40 % alpha, onSurfaceVariant text, not clickable.
 *
 * The [stepState] evaluator drives clickability and filled indicator without
 * the bar needing to know what data exists in any step.
 *
 * @param currentStep    1-based index of the currently visible step (1–5).
 * @param stepState      Evaluator for which steps are filled / enabled.
 * @param onStepSelected Called with the 1-based step number when a circle is tapped.
 * @param onHome         Called when the home icon is tapped.
 * @param onStartOver    Optional reset callback. When `null`, the ⟳ button
 *                       is omitted entirely.
 * @param modifier       Applied to the outer container.
 */
@Composable
fun ShotFlowTopBar(
    currentStep: Int,
    stepState: ShotFlowStepState,
    onStepSelected: (Int) -> Unit,
    onHome: () -> Unit,
    modifier: Modifier = Modifier,
    onStartOver: (() -> Unit)? = null
) {
    // Tonal elevation tints the surface colour, and a zero shadow keeps the bar flat against
    // content below.
    Surface(
        modifier = modifier,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Home button.
            IconButton(onClick = onHome, content = ShotFlowTopBarLambdas.homeIcon)
            Spacer(Modifier.width(8.dp))

            // Step circles — the row fills all remaining width, circles left-aligned, equal sizes.
            // The spacedBy arrangement is start-aligned, so circles pack to the left.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                for (step in 1..5) {
                    // Both evaluators run for every step on each recomposition of this row.
                    val filled = stepState.isFilled(step)
                    val enabled = stepState.isEnabled(step)
                    // A currentStep outside 1–5 matches no circle, so no ring is drawn 2 dp wide.
                    val isCurrent = step == currentStep
                    // Each lambda captures its own loop value, so a tap reports that circle's
                    // number.
                    ShotFlowStepCircle(
                        step      = step,
                        isCurrent = isCurrent,
                        isFilled  = filled,
                        isEnabled = enabled,
                        onClick   = { onStepSelected(step) }
                    )
                    // Connectors go only between circles, giving 4 for 5 steps. spacedBy also
                    // spaces connectors, giving 9 children and 8 gaps: 5×28 + 4×16 + 8×8 = 268 dp
                    // of content.
                    if (step < 5) ShotFlowConnector()
                }
            }

            // Start-over reset — omitted when onStartOver is null.
            if (onStartOver != null) {
                // The gap is added only with the button, so no trailing space remains when
                // onStartOver is null.
                Spacer(Modifier.width(8.dp))
                IconButton(onClick = onStartOver, content = ShotFlowTopBarLambdas.startOverIcon)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Private sub-composables
// ---------------------------------------------------------------------------

/**
 * A single step number circle. 28 dp diameter, circular clip.
 *
 * Colors:
 * - Disabled: whole circle at 40 % alpha, onSurfaceVariant text, not clickable.
 * - Not filled: transparent fill, onSurface text.
 * - Filled: primary fill, onPrimary text — user has entered data.
 * - Ring: primary and 2 dp for the current step, outline and 1 dp otherwise.
 */
@Composable
private fun ShotFlowStepCircle(
    step: Int,
    isCurrent: Boolean,
    isFilled: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit
) {
    val primary   = MaterialTheme.colorScheme.primary
    val outline   = MaterialTheme.colorScheme.outline
    // The current step takes the primary colour for its ring; every other step uses outline.
    val ringColor = if (isCurrent) primary else outline

    // Fill: primary when user has data, transparent otherwise.
    val fillColor: Color = if (isFilled) primary else Color.Transparent

    // Text: onPrimary on filled circles (readable against primary), onSurface when transparent.
    val contentColor: Color = if (isFilled) {
        MaterialTheme.colorScheme.onPrimary
    } else {
        MaterialTheme.colorScheme.onSurface
    }

    // Disabled steps (not yet reachable) render at 40 % opacity.
    val circleAlpha = if (isEnabled) 1f else 0.4f

    // Modifier order matters: clip comes before background, border and clickable, so the fill, the
    // ring and the touch ripple all stay inside the 28 dp circle. alpha comes before them, so the
    // fill and the ring fade with the number.
    Box(
        modifier = Modifier
            .semantics {
                // The role is set here rather than through clickable, so disabled circles still
                // announce as buttons.
                role = Role.Button
                contentDescription = "Step $step"
            }
            .size(28.dp)
            .alpha(circleAlpha)
            .clip(CircleShape)
            .background(fillColor)
            .border(
                width = if (isCurrent) 2.dp else 1.dp,
                color = ringColor,
                shape = CircleShape
            )
            .then(if (isEnabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // The disabled colour overrides the filled colour, so a filled but disabled step shows
        // onSurfaceVariant text on a primary fill.
        Text(
            text = step.toString(),
            color = if (!isEnabled) MaterialTheme.colorScheme.onSurfaceVariant else contentColor,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/** Short connector line between consecutive step circles. */
@Composable
private fun ShotFlowConnector() {
    // Vertical centring against the circles comes from the parent row's CenterVertically
    // alignment.
    Box(
        modifier = Modifier
            .width(16.dp)
            .height(2.dp)
            .background(MaterialTheme.colorScheme.outline)
    )
}

// ---------------------------------------------------------------------------
// Previews
// ---------------------------------------------------------------------------

@Composable
private fun ShotFlowTopBarPreview() = TalbeRelTheme {
    ShotFlowTopBarLambdas.sampleTopBarOnStep1()
}
