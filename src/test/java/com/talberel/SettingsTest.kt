/*
 * Drives the settings screen through the whole app under Robolectric and checks each change both
 * on screen and in the settings JSON under the app's files folder. Tests reach settings from the
 * startup menu, scroll to and tap controls, then poll the stored file until a predicate holds,
 * since saves finish asynchronously. Tests needing earlier settings write the file before
 * launching. File pickers are answered through the activity's shadow, and timed behaviour is moved
 * on by advancing the main looper's clock.
 */
package com.talberel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.filesystem.JsonConfig
import com.talberel.domain.enums.AppearanceMode
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MachineType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.model.AppSettings
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Tall enough for the whole Startup menu, as on a phone.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val settingsFile = File(context.filesDir, "Settings/AppSettings.json")

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    private fun awaitText(id: Int, vararg args: Any) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text(id, *args)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Returns null while the file is missing or does not parse, so a poll keeps waiting instead of
     * failing on a partial write.
     */
    private fun stored(): AppSettings? = runCatching {
        JsonConfig.relaxed.decodeFromString(AppSettings.serializer(), settingsFile.readText())
    }.getOrNull()

    private fun awaitStored(check: (AppSettings) -> Boolean) = compose.waitUntil(5_000) {
        // Comparing with true turns a missing or unreadable file into false.
        stored()?.let(check) == true
    }

    private fun store(settings: AppSettings) {
        // The Settings folder may not exist yet on a fresh install.
        settingsFile.parentFile!!.mkdirs()
        settingsFile.writeText(JsonConfig.relaxed.encodeToString(AppSettings.serializer(), settings))
    }

    private fun openSettings(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The settings subtitle appears once the startup menu is composed, after which its title
        // can be clicked.
        awaitText(R.string.startup_option_settings_subtitle)
        compose.onNodeWithText(text(R.string.startup_option_settings_title)).performClick()
        awaitText(R.string.settings_header_title)
        return scenario
    }

    private fun openSection(titleId: Int) = click(titleId)

    private fun click(id: Int) {
        // Off-screen items of a lazy list are not composed, so the screen's single scrollable node
        // first scrolls the target text into view; more than one scrollable node would make this
        // lookup fail.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(id)))
        compose.onNodeWithText(text(id)).performClick()
    }

    private fun idleFor(millis: Long) {
        // Advances the main looper's clock so delayed tasks due within that time run, then lets
        // Compose settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    /** Answers the file picker the screen just opened with the given file. */
    private fun pick(scenario: ActivityScenario<MainActivity>, file: File) {
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Taking the request removes it, so a later pick answers the next launched picker and
            // not this one.
            val request = shadow.nextStartedActivityForResult
            // The chosen file goes back as a file URI in a successful result.
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }

    private fun backgroundRed(scenario: ActivityScenario<MainActivity>): Int {
        var red = 0
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The whole window is drawn into a bitmap and one pixel is read four pixels from the
            // left, three quarters down; real pixels need native graphics mode, which the test
            // using this sets.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The list's left padding shows the screen background.
            red = Color.red(bitmap.getPixel(4, view.height * 3 / 4))
        }
        return red
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkAppearanceTurnsTheAppDarkAndHoldsAfterRelaunch() {
        var scenario = openSettings()
        // A red channel above 0xC0 counts as a light background and one below 0x40 as dark.
        assertTrue(backgroundRed(scenario) > 0xC0)
        openSection(R.string.settings_section_essential_title)
        click(R.string.settings_interface_appearance_dark)
        awaitStored { it.appearanceMode == AppearanceMode.DARK }
        // Waiting for idle after the save lets the new theme recompose before the pixel is read.
        compose.waitForIdle()
        assertTrue(backgroundRed(scenario) < 0x40)

        // A fresh launch must read dark mode back from the stored file.
        scenario.close()
        scenario = openSettings()
        assertTrue(backgroundRed(scenario) < 0x40)
        openSection(R.string.settings_section_essential_title)
        compose.onNodeWithText(text(R.string.settings_interface_appearance_dark)).assertIsSelected()
    }

    @Test
    fun milkDrinkDefaultOffersCowMilkAndEspressoDropsIt() {
        openSettings()
        openSection(R.string.settings_section_essential_title)
        // With the espresso default no milk row is shown; picking a milk drink must store cow milk
        // as its default.
        compose.onNodeWithText(text(R.string.settings_defaults_milk_type)).assertDoesNotExist()
        click(R.string.drink_cappuccino)
        awaitStored { it.defaultDrinkType == DrinkType.CAPPUCCINO && it.defaultMilkType == MilkType.COW }
        compose.onNodeWithText(text(R.string.milk_cow)).assertIsSelected()

        click(R.string.drink_espresso)
        awaitStored { it.defaultDrinkType == DrinkType.ESPRESSO && it.defaultMilkType == null }
        compose.onNodeWithText(text(R.string.settings_defaults_milk_type)).assertDoesNotExist()
        // Going back to espresso must drop the milk from the file entirely, not write it as null.
        assertTrue("defaultMilkType" !in settingsFile.readText())
    }

    @Test
    fun basketSizeKeepsOnlyDigits() {
        openSettings()
        openSection(R.string.settings_section_equipment_title)
        val field = compose.onNodeWithText(text(R.string.settings_equipment_basket_size_label))
        // Typing 18a leaves only 18 in the field, and it is stored as 18.0 grams.
        field.performTextInput("18a")
        field.assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("18")))
        awaitStored { it.equipmentProfile.basketSizeGrams == 18.0 }
    }

    @Test
    fun capsuleShowsTheNoteAndSwitchesBackToPortafilter() {
        openSettings()
        openSection(R.string.settings_section_equipment_title)
        click(R.string.settings_equipment_machine_capsule)
        awaitText(R.string.settings_equipment_capsule_easter_egg)
        // Five seconds of looper time pass, after which the choice must be back on portafilter
        // with the note gone, on screen and in the file.
        idleFor(5_000)
        compose.onNodeWithText(text(R.string.settings_equipment_machine_portafilter)).assertIsSelected()
        compose.onNodeWithText(text(R.string.settings_equipment_capsule_easter_egg)).assertDoesNotExist()
        awaitStored { it.equipmentProfile.machine == MachineType.PORTAFILTER }
    }

    @Test
    fun verifyNeedsAKeyAndThenStoresItVerified() {
        openSettings()
        openSection(R.string.settings_section_ai_features_title)
        click(R.string.settings_ai_verify_key)
        // With no key entered, verifying leaves the status pending and shows no success.
        idleFor(1_000)
        compose.onNodeWithText(text(R.string.settings_ai_status_pending)).assertExists()
        compose.onNodeWithText(text(R.string.settings_openai_verify_success)).assertDoesNotExist()

        // The spaces around the typed key are trimmed before it is stored as verified.
        compose.onNodeWithText(text(R.string.settings_ai_api_key)).performTextInput("  sk-x  ")
        click(R.string.settings_ai_verify_key)
        idleFor(1_000)
        awaitText(R.string.settings_ai_status_verified)
        awaitText(R.string.settings_openai_verify_success)
        awaitStored { it.apiKey == "sk-x" && it.apiKeyVerified }

        // A key edited while the check runs stays as typed and unverified.
        click(R.string.settings_ai_verify_again)
        // The key is replaced right after verify again is tapped, with no looper time let pass in
        // between.
        compose.onNodeWithText(text(R.string.settings_ai_api_key)).performTextReplacement("sk-z")
        idleFor(1_000)
        compose.onNodeWithText(text(R.string.settings_ai_status_pending)).assertExists()
        awaitStored { it.apiKey == "sk-z" && !it.apiKeyVerified }
    }

    @Test
    fun preferredOriginAddedFromSettingsIsStoredAndCounted() {
        openSettings()
        openSection(R.string.settings_section_brewing_defaults_title)
        click(R.string.settings_defaults_preferred_origins_empty)
        awaitText(R.string.preferred_countries_title)
        compose.onNodeWithText(text(R.string.preferred_countries_search_hint)).performTextInput("bra")
        // Searching bra must leave exactly one country under the all-countries header before it is
        // added.
        awaitText(R.string.preferred_countries_all_header, 1)
        compose.onNodeWithText(text(R.string.preferred_countries_add)).performClick()
        awaitText(R.string.preferred_countries_added)
        compose.onNodeWithContentDescription(text(R.string.common_back)).performClick()
        awaitText(R.string.settings_defaults_preferred_origins_count, 1)
        // Back on settings the count reads one and the file holds Brazil as the only preferred
        // country.
        awaitStored { it.preferredCountries == listOf("Brazil") }
    }

    @Test
    fun exportWritesTheSettingsIntoThePickedFile() {
        // A non-default drink makes the exported content checkable.
        store(AppSettings(defaultDrinkType = DrinkType.LUNGO))
        val scenario = openSettings()
        openSection(R.string.settings_section_data_sync_title)
        click(R.string.settings_icloud_sync_upload_settings)
        val target = File(context.cacheDir, "export.json")
        pick(scenario, target)
        awaitText(R.string.settings_file_export_success)
        // The exported file must decode into settings carrying the same drink.
        val exported = JsonConfig.relaxed.decodeFromString(AppSettings.serializer(), target.readText())
        assertEquals(DrinkType.LUNGO, exported.defaultDrinkType)
    }

    @Test
    fun importOfABrokenFileChangesNothingAndAGoodFileApplies() {
        store(AppSettings(defaultDrinkType = DrinkType.LUNGO))
        val before = settingsFile.readText()
        val scenario = openSettings()
        openSection(R.string.settings_section_data_sync_title)
        click(R.string.settings_icloud_sync_download_settings)
        // A file that is not JSON must show the import error and leave the stored file unchanged,
        // byte for byte.
        pick(scenario, File(context.cacheDir, "broken.json").apply { writeText("oops") })
        awaitText(R.string.settings_file_import_error)
        assertEquals(before, settingsFile.readText())

        click(R.string.settings_icloud_sync_download_settings)
        // A file holding only the drink, in lower case, must import, be stored and select that
        // drink in the essential section.
        pick(scenario, File(context.cacheDir, "good.json").apply { writeText("""{"defaultDrinkType":"americano"}""") })
        awaitText(R.string.settings_file_import_success)
        awaitStored { it.defaultDrinkType == DrinkType.AMERICANO }
        openSection(R.string.settings_section_essential_title)
        compose.onNodeWithText(text(R.string.drink_americano)).assertIsSelected()
    }

    @Test
    fun doneReturnsToStartup() {
        openSettings()
        // Done must lead back to the startup screen.
        compose.onNodeWithText(text(R.string.common_done)).performClick()
        awaitText(R.string.startup_header_title)
    }
}
