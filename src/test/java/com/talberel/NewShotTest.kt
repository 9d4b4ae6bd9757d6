package com.talberel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.filesystem.JsonConfig
import com.talberel.domain.model.WorkingDraft
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2600dp")
class NewShotTest {
    /**
     * Effects run on a queued dispatcher that [await] drains on the test's main thread, as the
     * main dispatcher does on a device, so work resumed after an IO call (then navigating) stays
     * on the main thread. Scrolls queue there too, so the screen is tall enough to show each step
     * whole.
     */
    private val dispatcher = StandardTestDispatcher()
    @get:Rule val compose = createEmptyComposeRule(dispatcher)
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val draftFile = File(context.filesDir, "EspressoDialIn/WorkingDraft.json")
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Work the closing leaves queued would otherwise keep the next test from idling. */
    @After
    fun closeActivities() {
        scenarios.forEach { it.close() }
        compose.waitForIdle()
    }

    private fun text(id: Int, vararg args: Any) = if (args.isEmpty()) context.getString(id) else context.getString(id, *args)

    private fun await(condition: () -> Boolean) = compose.waitUntil(5_000) {
        dispatcher.scheduler.runCurrent()
        condition()
    }

    private fun awaitText(value: String) = await {
        compose.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(value: String) = compose.onNodeWithText(value).performClick()

    private fun field(label: Int): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(text(label)))

    /** Home (0) and start-over (1): the top bar's buttons beside the step circles. */
    private fun topBarButton(index: Int) = compose.onAllNodes(
        hasClickAction() and hasAnySibling(hasContentDescription("Step 1")) and
            !hasContentDescription("Step", substring = true),
    )[index].performClick()

    private fun draft(): WorkingDraft = JsonConfig.json.decodeFromString(WorkingDraft.serializer(), draftFile.readText())

    private fun awaitDraft(check: (WorkingDraft) -> Boolean) = await {
        draftFile.exists() && runCatching { check(draft()) }.getOrDefault(false)
    }

    private fun startShot() = compose.launchToStep1(dispatcher).also { scenarios += it }

    private fun chooseCountry(country: String, row: Int = 0) {
        compose.onAllNodes(hasClickAction() and hasText(text(R.string.coffee_setup_bean_country_label)))[row]
            .performClick()
        compose.onNodeWithText(country).performClick()
    }

    private fun fillStep1() {
        field(R.string.coffee_setup_roaster_label).performTextInput("Test Roaster")
        field(R.string.coffee_setup_coffee_label).performTextInput("House Blend")
        chooseCountry("Brazil")
    }

    private fun toStep2() {
        fillStep1()
        click(text(R.string.coffee_setup_button_next))
        awaitText(text(R.string.coffee_enrichment_header_title))
    }

    /** Opens the photo picker and answers it with a small image, or with a cancel. */
    private fun pickPhoto(scenario: ActivityScenario<MainActivity>, cancel: Boolean = false): File {
        val image = File(context.filesDir, "bag.png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        click(text(R.string.coffee_enrichment_photo_pick))
        // The host answers the system photo picker with the chosen image.
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            if (cancel) shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
            else shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        compose.waitForIdle()
        return image
    }

    private fun toStep3() {
        toStep2()
        click(text(R.string.coffee_enrichment_button_continue))
        awaitText(text(R.string.shot_params_header_title))
    }

    @Test
    fun newShotStartsWithTheSettingsDefaultDrink() {
        File(context.filesDir, "Settings").apply { mkdirs() }.resolve("AppSettings.json")
            .writeText("""{"defaultDrinkType": "flatWhite"}""")
        startShot()
        compose.onNodeWithText(text(R.string.drink_flat_white)).assertIsSelected()
        compose.onNodeWithText(text(R.string.milk_cow)).assertIsSelected()
        awaitDraft { it.drinkType.persistenceKey == "flatWhite" }
    }

    @Test
    fun nextWithEmptyFieldsShowsErrorsAndStays() {
        startShot()
        click(text(R.string.coffee_setup_button_next))
        awaitText(text(R.string.coffee_setup_roaster_error))
        compose.onNodeWithText(text(R.string.coffee_setup_coffee_error)).assertExists()
        assertTrue(compose.onAllNodesWithText(text(R.string.coffee_setup_country_error)).fetchSemanticsNodes().isNotEmpty())
        compose.onNodeWithText(text(R.string.coffee_setup_header_title)).assertExists()
    }

    @Test
    fun milkAndBlendRulesThenNextOpensStep2() {
        startShot()
        fillStep1()
        click(text(R.string.drink_cappuccino))
        click(text(R.string.coffee_setup_button_next))
        awaitText(text(R.string.coffee_setup_milk_required_error))
        click(text(R.string.milk_oat))

        click(text(R.string.coffee_setup_mode_blend))
        click(text(R.string.coffee_setup_add_bean))
        chooseCountry("Ethiopia", row = 1)
        val shares = compose.onAllNodes(hasSetTextAction() and hasText(text(R.string.coffee_setup_bean_percentage_label)))
        shares[0].performTextReplacement("60")
        shares[1].performTextReplacement("30")
        click(text(R.string.coffee_setup_button_next))
        awaitText(text(R.string.coffee_setup_beans_error))

        shares[1].performTextReplacement("40")
        click(text(R.string.coffee_setup_button_next))
        awaitText(text(R.string.coffee_enrichment_header_title))
    }

    @Test
    fun moreCountriesAddsAnOriginToTheChoices() {
        startShot()
        click(text(R.string.coffee_setup_enable_more_countries))
        awaitText(text(R.string.preferred_countries_title))
        field(R.string.preferred_countries_search_hint).performTextInput("Kenya")
        compose.onNodeWithText(text(R.string.preferred_countries_add)).performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        awaitText(text(R.string.coffee_setup_header_title))
        chooseCountry("Kenya")
        compose.onNode(hasClickAction() and hasText("Kenya")).assertExists()
    }

    @Test
    fun step2PhotoTagsWebsiteAndPriceReachTheDraft() {
        val scenario = startShot()
        toStep2()
        val image = pickPhoto(scenario)
        compose.onNodeWithContentDescription(text(R.string.coffee_enrichment_photo_description)).assertExists()
        // Cancelling a second pick keeps the photo.
        pickPhoto(scenario, cancel = true)
        compose.onNodeWithContentDescription(text(R.string.coffee_enrichment_photo_description)).assertExists()

        click("Chocolate")
        field(R.string.coffee_enrichment_custom_tag_label).performTextInput("Smoky")
        click(text(R.string.coffee_enrichment_add_custom_tag))
        awaitText(text(R.string.coffee_enrichment_selected_tags, "Chocolate, Smoky"))
        field(R.string.coffee_enrichment_website_placeholder).performTextInput("not a url")
        field(R.string.coffee_enrichment_price_placeholder).performTextInput("12,50")
        click(text(R.string.coffee_enrichment_button_continue))
        awaitText(text(R.string.coffee_enrichment_website_error))

        compose.onNode(hasSetTextAction() and hasText("not a url")).performTextReplacement("example.com")
        click(text(R.string.coffee_enrichment_button_continue))
        awaitText(text(R.string.shot_params_header_title))
        awaitDraft {
            it.coffeeProduct?.website == "example.com" && it.uiPaidPriceCents == 1250 &&
                it.selectedRoasterTags == listOf("chocolate", "Smoky") && it.photoPath == Uri.fromFile(image).toString()
        }

        // Back on step 2 after the save, the photo can still be removed.
        compose.onNodeWithContentDescription("Step 2").performClick()
        click(text(R.string.coffee_enrichment_photo_remove))
        awaitText(text(R.string.coffee_enrichment_photo_placeholder))
    }

    @Test
    fun step2RulesRejectABadWebsiteAndANegativePrice() {
        startShot()
        toStep2()
        field(R.string.coffee_enrichment_website_placeholder).performTextInput("example.com")
        field(R.string.coffee_enrichment_price_placeholder).performTextInput("-3")
        click(text(R.string.coffee_enrichment_button_continue))
        awaitText(text(R.string.coffee_enrichment_price_error))
        compose.onNodeWithText(text(R.string.coffee_enrichment_website_error)).assertDoesNotExist()
    }

    @Test
    fun step3DefaultsSuggestionResetAndContinue() {
        startShot()
        toStep3()
        for (value in listOf("93.0\u00b0C", "18.0 g", "36.0 g", "30 s", text(R.string.shot_params_ratio, "2.00"))) {
            compose.onNodeWithText(value).assertExists()
        }
        click(text(R.string.shot_defaults_suggestion_title))
        click(text(R.string.shot_defaults_suggestion_apply))
        compose.onNodeWithText("25 s").assertExists()
        click(text(R.string.shot_params_reset_defaults))
        compose.onNodeWithText("30 s").assertExists()
        compose.onNodeWithText(text(R.string.shot_params_preinfusion_value, "3")).assertDoesNotExist()

        click(text(R.string.shot_defaults_suggestion_apply))
        // Step 4 is registered with issue 5; until then the navigation after the save throws.
        runCatching {
            click(text(R.string.shot_params_continue))
            compose.waitForIdle()
        }
        awaitDraft { it.shotParams?.time == 25.0 && it.coffeeProduct?.roasterName == "Test Roaster" }
    }

    @Test
    fun topBarOnStep1StartsOverAndGoesHome() {
        startShot()
        field(R.string.coffee_setup_roaster_label).performTextInput("Test Roaster")
        topBarButton(1)
        await { compose.onAllNodesWithText("Test Roaster").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(text(R.string.coffee_setup_header_title)).assertExists()
        awaitDraft { it.coffeeProduct == null }

        topBarButton(0)
        awaitText(text(R.string.startup_option_shot_analysis_title))
        await { !draftFile.exists() }
    }

    @Test
    fun topBarOnStep2StartsOverAndGoesHome() {
        val scenario = startShot()
        toStep2()
        // A photo that the draft already holds (saved on the way to step 3 and back) is dropped too.
        pickPhoto(scenario)
        click(text(R.string.coffee_enrichment_button_continue))
        awaitText(text(R.string.shot_params_header_title))
        compose.onNodeWithContentDescription("Step 2").performClick()
        topBarButton(1)
        awaitText(text(R.string.coffee_setup_header_title))
        compose.onAllNodesWithText("Test Roaster").fetchSemanticsNodes().let { assertEquals(0, it.size) }

        toStep2()
        compose.onNodeWithText(text(R.string.coffee_enrichment_photo_placeholder)).assertExists()
        topBarButton(0)
        awaitText(text(R.string.startup_option_shot_analysis_title))
        awaitDraft { it.coffeeProduct?.roasterName == "Test Roaster" && it.photoPath == null }
    }

    @Test
    fun topBarOnStep3StartsOverAndGoesHome() {
        startShot()
        toStep3()
        topBarButton(1)
        awaitText(text(R.string.coffee_setup_header_title))
        awaitDraft { it.coffeeProduct == null }

        toStep3()
        topBarButton(0)
        awaitText(text(R.string.startup_option_shot_analysis_title))
        awaitDraft { it.coffeeProduct?.productName == "House Blend" }
    }

    @Test
    fun backgroundSavesTheDraftAndRelaunchOffersContinue() {
        val scenario = startShot()
        field(R.string.coffee_setup_roaster_label).performTextInput("Test Roaster")
        scenario.moveToState(Lifecycle.State.CREATED)
        awaitDraft { it.coffeeProduct?.roasterName == "Test Roaster" }
        scenario.close()

        launch()
        awaitText(text(R.string.startup_option_continue_analysis_title))
    }

    /** The shot flow's start, shared with the other classes that go through it. */
    companion object {
        private val context: Context get() = ApplicationProvider.getApplicationContext()

        private fun ComposeTestRule.awaitText(dispatcher: TestDispatcher, id: Int) = waitUntil(5_000) {
            dispatcher.scheduler.runCurrent()
            onAllNodesWithText(context.getString(id)).fetchSemanticsNodes().isNotEmpty()
        }

        /** Launches MainActivity and opens step 1 with [dispatcher] running the effects. */
        fun ComposeTestRule.launchToStep1(dispatcher: TestDispatcher): ActivityScenario<MainActivity> {
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            awaitText(dispatcher, R.string.startup_option_shot_analysis_title)
            // The settings load on the IO dispatcher, which Compose does not wait for.
            repeat(3) {
                Thread.sleep(100)
                dispatcher.scheduler.runCurrent()
                waitForIdle()
            }
            onNodeWithText(context.getString(R.string.startup_option_shot_analysis_title)).performClick()
            awaitText(dispatcher, R.string.coffee_setup_header_title)
            return scenario
        }

        /** Launches MainActivity, fills step 1 with [roaster], [coffee] from [country], passes step 2, and stops on step 3. */
        fun ComposeTestRule.launchToStep3(dispatcher: TestDispatcher, roaster: String, coffee: String, country: String): ActivityScenario<MainActivity> {
            val scenario = launchToStep1(dispatcher)
            onNode(hasSetTextAction() and hasText(context.getString(R.string.coffee_setup_roaster_label))).performTextInput(roaster)
            onNode(hasSetTextAction() and hasText(context.getString(R.string.coffee_setup_coffee_label))).performTextInput(coffee)
            onAllNodes(hasClickAction() and hasText(context.getString(R.string.coffee_setup_bean_country_label)))[0].performClick()
            onNodeWithText(country).performClick()
            onNodeWithText(context.getString(R.string.coffee_setup_button_next)).performClick()
            awaitText(dispatcher, R.string.coffee_enrichment_header_title)
            onNodeWithText(context.getString(R.string.coffee_enrichment_button_continue)).performClick()
            awaitText(dispatcher, R.string.shot_params_header_title)
            return scenario
        }
    }
}
