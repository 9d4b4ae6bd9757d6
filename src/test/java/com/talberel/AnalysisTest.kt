/*
 * Robolectric UI tests that drive MainActivity through steps 1 to 3 with
 * NewShotTest.launchToStep3, rate the shot on step 4, and check the analysis summary, applying a
 * suggested change, the German locale, and the top bar's home and start-over buttons. Every
 * launched scenario is kept in a list so that tearDown closes it. All waits go through await,
 * which drains the queued dispatcher before each check, so effects the app posted actually run.
 * Persistence is checked by decoding the WorkingDraft JSON file directly with the app's
 * JsonConfig.
 */
package com.talberel

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.filesystem.JsonConfig
import com.talberel.NewShotTest.Companion.launchToStep3
import com.talberel.domain.model.WorkingDraft
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Rule
import org.junit.Test
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h3000dp")
class AnalysisTest {
    /** Effects run on a queued dispatcher drained on the main thread, as on a device; see NewShotTest. */
    private val dispatcher = StandardTestDispatcher()
    /**
     * An empty rule, because each test launches MainActivity itself through ActivityScenario. The
     * rule is given the queued dispatcher.
     */
    @get:Rule val compose = createEmptyComposeRule(dispatcher)
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The draft file is read straight from disk by draft() and awaitDraft.
     */
    private val draftFile = File(context.filesDir, "EspressoDialIn/WorkingDraft.json")
    /**
     * Captured when the test instance is built, so tearDown can undo the German test's
     * Locale.setDefault.
     */
    private val defaultLocale = Locale.getDefault()

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun tearDown() {
        // Without this reset, tests that run later in the same JVM would resolve German strings.
        Locale.setDefault(defaultLocale)
        scenarios.forEach { it.close() }
        compose.waitForIdle()
    }

    /**
     * Same formatting as getString, so expected texts match the app's own rendering of the same
     * resource and arguments.
     */
    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    /**
     * Each poll first runs the tasks that are due on the queued dispatcher, then checks the
     * condition. waitUntil throws a timeout exception if the condition is still false after 5,000
     * ms.
     */
    private fun await(condition: () -> Boolean) = compose.waitUntil(5_000) {
        dispatcher.scheduler.runCurrent()
        condition()
    }

    /**
     * substring = true lets a test match one sentence inside a longer summary text.
     */
    private fun awaitText(value: String, substring: Boolean = false) = await {
        compose.onAllNodesWithText(value, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(value: String) = compose.onNodeWithText(value).performClick()

    private fun draft(): WorkingDraft = JsonConfig.json.decodeFromString(WorkingDraft.serializer(), draftFile.readText())

    /**
     * A file that is missing or only partly written fails to decode. runCatching turns that into
     * false, so the next poll simply retries.
     */
    private fun awaitDraft(check: (WorkingDraft) -> Boolean) = await {
        draftFile.exists() && runCatching { check(draft()) }.getOrDefault(false)
    }

    /** Home (0) and start-over (1): the top bar's buttons beside the step circles. */
    private fun topBarButton(index: Int) = compose.onAllNodes(
        hasClickAction() and hasAnySibling(hasContentDescription("Step 1")) and
            !hasContentDescription("Step", substring = true),
    )[index].performClick()

    /** Steps 1 to 3 through the UI: roaster R, coffee C from Brazil, 18 g in, [yieldOut] g out. */
    private fun toStep4(yieldOut: Float = 40f) {
        // The returned scenario joins the list so that tearDown closes it.
        scenarios += compose.launchToStep3(dispatcher, "R", "C", "Brazil")
        // The sliders run temperature, dose, yield, time.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[2]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(yieldOut) }
        // Moves from step 3 to step 4 and blocks until the taste header is shown.
        click(text(R.string.shot_params_continue))
        awaitText(text(R.string.taste_eval_header))
    }

    /** Bitterness too high, three stars, analyze. */
    private fun analyzeBitterShot() {
        click(text(R.string.taste_eval_bitterness_high))
        // Formatting the description with 3 selects the third star, which gives a three-star
        // rating.
        compose.onNodeWithContentDescription(text(R.string.taste_eval_star_rating_content_description, 3)).performClick()
        click(text(R.string.taste_eval_action_analyze))
        awaitText(text(R.string.ai_summary_header_title))
    }

    @Test
    fun analyzeNeedsStarsThenShowsTheSummary() {
        toStep4()
        // Analyze and save stay disabled until a star rating is set, while the detail action is
        // present from the start.
        compose.onNodeWithText(text(R.string.taste_eval_action_analyze)).assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.taste_eval_action_save)).assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.taste_eval_action_detail)).assertExists()
        click(text(R.string.taste_eval_bitterness_high))
        compose.onNodeWithContentDescription(text(R.string.taste_eval_star_rating_content_description, 3)).performClick()
        compose.onNodeWithText(text(R.string.taste_eval_action_save)).assertIsEnabled()
        click(text(R.string.taste_eval_action_analyze))

        awaitText("Your medium-roasted R C is set up nicely for espresso.", substring = true)
        val yieldLabel = text(R.string.ai_summary_param_yield_out)
        // The current yield is the 40 g set by toStep4, and the target is 37 g, with a ratio of 37
        // / 18 ≈ 2.056, which renders as 2.06. The ratio row passes the current ratio 40 / 18 ≈
        // 2.22 as a raw Double for the resource to format. toStep4 never touches the temperature
        // slider, so the temperature row expects 93.0 °C.
        for (value in listOf(
            text(R.string.ai_summary_adjustment_row, yieldLabel, text(R.string.ai_summary_direction_decrease)),
            text(R.string.ai_summary_adjustment_current, "40.0 g"),
            text(R.string.ai_summary_adjustment_target, "37.0 g (→≈1:2.06)"),
            text(R.string.ai_summary_grind_finer, text(R.string.ai_summary_grind_intensity_light)),
            text(R.string.ai_summary_keep_item_format, text(R.string.ai_summary_param_brew_temp), "93.0 °C"),
            text(R.string.ai_summary_ratio_value, 40.0 / 18.0, text(R.string.ai_summary_ratio_descriptor_espresso)),
        )) {
            compose.onNodeWithText(value).assertExists()
        }
        // Tapping the step 4 circle once the summary is shown is expected to bring up the
        // offline-settings snackbar.
        compose.onNodeWithContentDescription("Step 4").performClick()
        awaitText(text(R.string.analysis_snackbar_offline_settings))
    }

    @Test
    fun startOverOnStep4LeavesNoTasteOrParametersInTheNewDraft() {
        toStep4()
        click(text(R.string.taste_eval_bitterness_high))
        compose.onNodeWithContentDescription(text(R.string.taste_eval_star_rating_content_description, 3)).performClick()
        // Start over while step 4 still holds an unsaved taste and rating.
        topBarButton(1)
        awaitText(text(R.string.coffee_setup_header_title))
        compose.onNode(hasSetTextAction() and hasText(text(R.string.coffee_setup_roaster_label))).performTextInput("Other")
        // Backgrounding the activity is what makes the app write the draft file that awaitDraft
        // then reads.
        scenarios.last().moveToState(Lifecycle.State.CREATED)
        // The new draft must hold the freshly typed roaster and nothing carried over from the
        // abandoned shot.
        awaitDraft { it.coffeeProduct?.roasterName == "Other" && it.tasteEval == null && it.shotParams == null }
    }

    @Test
    fun applyingTheYieldChangeUpdatesStep3AndLocksSteps4And5() {
        toStep4()
        analyzeBitterShot()
        // Selects the yield-decrease suggestion, and the next click applies it.
        click(text(R.string.ai_summary_adjustment_row, text(R.string.ai_summary_param_yield_out), text(R.string.ai_summary_direction_decrease)))
        click(text(R.string.ai_summary_apply_selected))
        awaitText(text(R.string.shot_params_header_title))
        // Step 3 now shows the 37.0 g target, and the draft file stores it as its yield.
        compose.onNodeWithText("37.0 g").assertExists()
        awaitDraft { it.shotParams?.yield == 37.0 }
        // Applying a change leaves the step 4 and 5 circles without a click action.
        compose.onNode(hasContentDescription("Step 4") and hasClickAction()).assertDoesNotExist()
        compose.onNode(hasContentDescription("Step 5") and hasClickAction()).assertDoesNotExist()
    }

    @Test
    fun germanLocaleGivesAGermanSummary() {
        // Set before launch, so the activity starts with German resources. tearDown restores the
        // default.
        Locale.setDefault(Locale.GERMANY)
        toStep4()
        analyzeBitterShot()
        awaitText("Der mittel geröstete", substring = true)
    }

    @Test
    fun saveAndFinishClearsTheDraftAndGoesHome() {
        toStep4()
        analyzeBitterShot()
        // Home after an analysis returns to the start screen and removes the draft file
        // altogether.
        topBarButton(0)
        awaitText(text(R.string.startup_option_shot_analysis_title))
        await { !draftFile.exists() }
    }

    @Test
    fun cancelStartsANewDraftAtStep1() {
        toStep4()
        analyzeBitterShot()
        // Start over after an analysis opens step 1 with a draft that has neither a coffee product
        // nor a taste.
        topBarButton(1)
        awaitText(text(R.string.coffee_setup_header_title))
        awaitDraft { it.coffeeProduct == null && it.tasteEval == null }
    }
}
