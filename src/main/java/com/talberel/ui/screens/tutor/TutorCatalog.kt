/*
 * Holds the tutor's fixed content as two read-only lists of TutorItem, seven tweaks and two
 * roasts, built once when the object is first accessed. Each item bundles an id, its TutorKind, an
 * outlined Material icon, four R.string ids for title, subtitle, summary and details, a list of
 * TutorImpact deltas and exactly two pro-tip string ids. Wording comes from string resources
 * through those ids, while the impact numbers exist only here. Every item lists all five
 * dimensions in TutorDimension's declaration order, writing 0 rather than leaving one out, and
 * every delta shown stays inside the documented range.
 */
package com.talberel.ui.screens.tutor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Thermostat
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.material.icons.outlined.WaterDrop

import com.talberel.R

/**
 * Hard-coded tweak + roast catalogue.
 *
 * Numbers ∈ [-2 … +2]; +2 = strongly increase, -2 =
 * strongly reduce, 0 = no material impact.
 */
object TutorCatalog {

    /**
     * Seven tweaks, arranged as opposing pairs with preinfusion in the middle: grind finer and
     * coarser, preinfusion, temperature higher and lower, shot shorter and longer, each with a
     * distinct id prefixed tweak_. Only the grind pair is an exact sign flip, for example BODY +2
     * for finer against -2 for coarser. In the other pairs SWEETNESS is 0 for a higher temperature
     * against -1 for a lower one, and 0 for a longer shot against -2 for a shorter one, so editing
     * one entry says nothing about its partner. Timeline marks the four grind and shot items,
     * Thermostat both temperature items and WaterDrop preinfusion.
     */
    val tweaks: List<TutorItem> = listOf(
        TutorItem(
            id = "tweak_grind_finer",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.Timeline,
            titleRes = R.string.tutor_tweak_grind_finer_title,
            subtitleRes = R.string.tutor_tweak_grind_finer_subtitle,
            summaryRes = R.string.tutor_tweak_grind_finer_summary,
            detailsRes = R.string.tutor_tweak_grind_finer_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, -1),
                TutorImpact(TutorDimension.SWEETNESS, +1),
                TutorImpact(TutorDimension.BITTERNESS, +1),
                TutorImpact(TutorDimension.BODY, +2),
                TutorImpact(TutorDimension.BALANCE, +1),
            ),
            proTips = listOf(
                R.string.tutor_tweak_grind_finer_tip1,
                R.string.tutor_tweak_grind_finer_tip2
            )
        ),
        TutorItem(
            id = "tweak_grind_coarser",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.Timeline,
            titleRes = R.string.tutor_tweak_grind_coarser_title,
            subtitleRes = R.string.tutor_tweak_grind_coarser_subtitle,
            summaryRes = R.string.tutor_tweak_grind_coarser_summary,
            detailsRes = R.string.tutor_tweak_grind_coarser_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, +1),
                TutorImpact(TutorDimension.SWEETNESS, -1),
                TutorImpact(TutorDimension.BITTERNESS, -1),
                TutorImpact(TutorDimension.BODY, -2),
                TutorImpact(TutorDimension.BALANCE, -1),
            ),
            proTips = listOf(
                R.string.tutor_tweak_grind_coarser_tip1,
                R.string.tutor_tweak_grind_coarser_tip2
            )
        ),
        TutorItem(
            id = "tweak_preinfusion",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.WaterDrop,
            titleRes = R.string.tutor_tweak_preinfusion_title,
            subtitleRes = R.string.tutor_tweak_preinfusion_subtitle,
            summaryRes = R.string.tutor_tweak_preinfusion_summary,
            detailsRes = R.string.tutor_tweak_preinfusion_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, -1),
                TutorImpact(TutorDimension.SWEETNESS, +1),
                TutorImpact(TutorDimension.BITTERNESS, -1),
                TutorImpact(TutorDimension.BODY, +1),
                TutorImpact(TutorDimension.BALANCE, +2),
            ),
            proTips = listOf(
                R.string.tutor_tweak_preinfusion_tip1,
                R.string.tutor_tweak_preinfusion_tip2
            )
        ),
        TutorItem(
            id = "tweak_temp_higher",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.Thermostat,
            titleRes = R.string.tutor_tweak_temp_higher_title,
            subtitleRes = R.string.tutor_tweak_temp_higher_subtitle,
            summaryRes = R.string.tutor_tweak_temp_higher_summary,
            detailsRes = R.string.tutor_tweak_temp_higher_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, -1),
                TutorImpact(TutorDimension.SWEETNESS, 0),
                TutorImpact(TutorDimension.BITTERNESS, +1),
                TutorImpact(TutorDimension.BODY, +1),
                TutorImpact(TutorDimension.BALANCE, 0),
            ),
            proTips = listOf(
                R.string.tutor_tweak_temp_higher_tip1,
                R.string.tutor_tweak_temp_higher_tip2
            )
        ),
        TutorItem(
            id = "tweak_temp_lower",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.Thermostat,
            titleRes = R.string.tutor_tweak_temp_lower_title,
            subtitleRes = R.string.tutor_tweak_temp_lower_subtitle,
            summaryRes = R.string.tutor_tweak_temp_lower_summary,
            detailsRes = R.string.tutor_tweak_temp_lower_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, +1),
                TutorImpact(TutorDimension.SWEETNESS, -1),
                TutorImpact(TutorDimension.BITTERNESS, -1),
                TutorImpact(TutorDimension.BODY, -1),
                TutorImpact(TutorDimension.BALANCE, -1),
            ),
            proTips = listOf(
                R.string.tutor_tweak_temp_lower_tip1,
                R.string.tutor_tweak_temp_lower_tip2
            )
        ),
        TutorItem(
            id = "tweak_shot_shorter",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.Timeline,
            titleRes = R.string.tutor_tweak_shot_shorter_title,
            subtitleRes = R.string.tutor_tweak_shot_shorter_subtitle,
            summaryRes = R.string.tutor_tweak_shot_shorter_summary,
            detailsRes = R.string.tutor_tweak_shot_shorter_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, +2),
                TutorImpact(TutorDimension.SWEETNESS, -2),
                TutorImpact(TutorDimension.BITTERNESS, -1),
                TutorImpact(TutorDimension.BODY, -2),
                TutorImpact(TutorDimension.BALANCE, -2),
            ),
            proTips = listOf(
                R.string.tutor_tweak_shot_shorter_tip1,
                R.string.tutor_tweak_shot_shorter_tip2
            )
        ),
        TutorItem(
            id = "tweak_shot_longer",
            kind = TutorKind.TWEAK,
            icon = Icons.Outlined.Timeline,
            titleRes = R.string.tutor_tweak_shot_longer_title,
            subtitleRes = R.string.tutor_tweak_shot_longer_subtitle,
            summaryRes = R.string.tutor_tweak_shot_longer_summary,
            detailsRes = R.string.tutor_tweak_shot_longer_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, -2),
                TutorImpact(TutorDimension.SWEETNESS, 0),
                TutorImpact(TutorDimension.BITTERNESS, +2),
                TutorImpact(TutorDimension.BODY, +1),
                TutorImpact(TutorDimension.BALANCE, -1),
            ),
            proTips = listOf(
                R.string.tutor_tweak_shot_longer_tip1,
                R.string.tutor_tweak_shot_longer_tip2
            )
        ),
    )

    /**
     * Two roasts with kind ROAST, built the same way as the tweaks, with ids prefixed roast_.
     * Light and dark mirror each other exactly: ACIDITY is +2 against -2, BITTERNESS -1 against +1
     * and BODY -1 against +1, while SWEETNESS and BALANCE are 0 for both, so the two roasts differ
     * only on those three dimensions. The LightMode and DarkMode icons are the only visual
     * difference between them.
     */
    val roasts: List<TutorItem> = listOf(
        TutorItem(
            id = "roast_light",
            kind = TutorKind.ROAST,
            icon = Icons.Outlined.LightMode,
            titleRes = R.string.tutor_roast_light_title,
            subtitleRes = R.string.tutor_roast_light_subtitle,
            summaryRes = R.string.tutor_roast_light_summary,
            detailsRes = R.string.tutor_roast_light_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, +2),
                TutorImpact(TutorDimension.SWEETNESS, 0),
                TutorImpact(TutorDimension.BITTERNESS, -1),
                TutorImpact(TutorDimension.BODY, -1),
                TutorImpact(TutorDimension.BALANCE, 0),
            ),
            proTips = listOf(
                R.string.tutor_roast_light_tip1,
                R.string.tutor_roast_light_tip2
            )
        ),
        TutorItem(
            id = "roast_dark",
            kind = TutorKind.ROAST,
            icon = Icons.Outlined.DarkMode,
            titleRes = R.string.tutor_roast_dark_title,
            subtitleRes = R.string.tutor_roast_dark_subtitle,
            summaryRes = R.string.tutor_roast_dark_summary,
            detailsRes = R.string.tutor_roast_dark_details,
            impacts = listOf(
                TutorImpact(TutorDimension.ACIDITY, -2),
                TutorImpact(TutorDimension.SWEETNESS, 0),
                TutorImpact(TutorDimension.BITTERNESS, +1),
                TutorImpact(TutorDimension.BODY, +1),
                TutorImpact(TutorDimension.BALANCE, 0),
            ),
            proTips = listOf(
                R.string.tutor_roast_dark_tip1,
                R.string.tutor_roast_dark_tip2
            )
        ),
    )
}
