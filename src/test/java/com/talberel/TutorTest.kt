/*
 * Drives the tutor screen end to end from the startup menu on a taller screen. It opens the tutor,
 * checks every catalog item and impact row, switches to detailed mode and expands the first tweak,
 * then draws and reshuffles a random tip before going back. TutorCatalog supplies the expected
 * items, and every expectation is resolved from string resources through text, so the assertions
 * follow whatever the resources contain.
 */
package com.talberel

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.ui.screens.tutor.TutorCatalog
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// The default 320x470dp screen leaves the Startup tutor option with no height, so it cannot be
// tapped.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class TutorTest {
    /**
     * The rule launches MainActivity before each test, so the startup screen is already loading
     * when the test body runs.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int) = compose.activity.getString(id)

    private fun awaitText(id: Int) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text(id)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun tutorShowsCatalogDetailsTipsAndGoesBack() {
        awaitText(R.string.startup_option_espresso_tutor_title)
        compose.onNodeWithText(text(R.string.startup_option_espresso_tutor_title)).performClick()
        awaitText(R.string.tutor_screen_title)

        // Every item's title, and one row per impact read as "Dimension: effect".
        val items = TutorCatalog.tweaks + TutorCatalog.roasts
        items.forEach { compose.onNodeWithText(text(it.titleRes)).assertExists() }
        val values = listOf(
            R.string.tutor_accessibility_value_minus_two, R.string.tutor_accessibility_value_minus_one,
            R.string.tutor_accessibility_value_zero, R.string.tutor_accessibility_value_plus_one,
            R.string.tutor_accessibility_value_plus_two,
        )
        // Impact deltas run from -2 to +2 and are shifted by 2 to index values, so -2 picks
        // minus_two and +1 picks plus_one. Equal dimension-and-delta pairs from different items
        // give the same label, so labels are counted rather than matched once.
        items.flatMap { it.impacts }
            .groupingBy { "${text(it.dimension.titleRes)}: ${text(values[it.delta + 2])}" }.eachCount()
            .forEach { (label, count) -> compose.onAllNodesWithContentDescription(label).assertCountEquals(count) }

        // Simple mode shows summaries only; details appear in detailed mode, pro tips on expanding.
        val grind = TutorCatalog.tweaks.first()
        compose.onNodeWithText(text(grind.summaryRes)).assertExists()
        compose.onNodeWithText(text(grind.detailsRes)).assertDoesNotExist()
        // The mode toggle may sit below the visible area, so it is scrolled into view before the
        // click.
        compose.onNodeWithText(text(R.string.tutor_mode_detailed)).performScrollTo().performClick()
        compose.onNodeWithText(text(grind.detailsRes)).assertExists()
        compose.onNodeWithText("• " + text(grind.proTips.first())).assertDoesNotExist()
        // Tapping the title expands the item, which reveals its bullet-prefixed pro tips and a
        // collapse action.
        compose.onNodeWithText(text(grind.titleRes)).performScrollTo().performClick()
        compose.onNodeWithText("• " + text(grind.proTips.first())).assertExists()
        compose.onNodeWithContentDescription(text(R.string.tutor_action_collapse)).assertExists()

        // The fallback shows until a tip is drawn; shuffling always picks a different tip.
        val tips = listOf(
            R.string.tutor_random_tip_change_one_variable, R.string.tutor_random_tip_consistent_dose,
            R.string.tutor_random_tip_sour_vs_bitter, R.string.tutor_random_tip_stop_at_peak,
            R.string.tutor_random_tip_taste_at_drinking_temp,
        ).map { text(it) }
        // Returns which of the five known tips are on screen now; single then fails if none or
        // several are shown.
        fun shownTips() = tips.filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(R.string.tutor_random_tip_fallback)).assertExists()
        compose.onNodeWithText(text(R.string.tutor_random_tip_button)).performScrollTo().performClick()
        val first = shownTips().single()
        compose.onNodeWithText(text(R.string.tutor_random_tip_fallback)).assertDoesNotExist()
        compose.onNodeWithContentDescription(text(R.string.tutor_random_tip_shuffle_a11y)).performClick()
        // Only one shuffle is checked, so this covers a single redraw.
        assertNotEquals(first, shownTips().single())

        // Back must return to the startup menu and remove the tutor title from the tree.
        compose.onNodeWithContentDescription(text(R.string.common_back)).performClick()
        awaitText(R.string.startup_option_espresso_tutor_title)
        compose.onNodeWithText(text(R.string.tutor_screen_title)).assertDoesNotExist()
    }
}
