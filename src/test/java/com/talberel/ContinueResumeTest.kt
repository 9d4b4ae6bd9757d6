/*
 * Checks the life of a working draft across app restarts. Backgrounding writes a snapshot, and
 * relaunching lists that draft exactly once under in progress. Saving a shot writes a recipe JSON
 * file and database rows, and moves the draft into its coffee group. Continuing from a logged shot
 * with no snapshot fills step 1 from the shot's database row. The background helper waits for a
 * newer draft file and at least one continuation file before it closes the activity.
 */
package com.talberel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.NewShotTest.Companion.launchToStep3
import com.talberel.data.db.AppDatabase
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.data.filesystem.RecipeFileStore
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.ShotEvaluation
import com.talberel.domain.model.ShotParameters
import java.io.File
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Resuming navigates after an IO call, so effects run on a queued dispatcher drained on the test's
 * main thread, as in NewShotTest.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h3000dp")
class ContinueResumeTest {
    private val dispatcher = StandardTestDispatcher()
    /**
     * An empty rule fed the queued dispatcher. Every wait below drains it with runCurrent before
     * checking.
     */
    @get:Rule val compose = createEmptyComposeRule(dispatcher)
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeActivities() {
        scenarios.forEach { it.close() }
        compose.waitForIdle()
    }

    private fun awaitText(text: String) = compose.waitUntil(5_000) {
        dispatcher.scheduler.runCurrent()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        awaitText(text)
        compose.onNodeWithText(text).performClick()
    }

    private fun text(id: Int) = context.getString(id)

    /**
     * Text fields are found by the value they currently hold.
     */
    private fun field(value: String) = compose.onNode(hasSetTextAction() and hasText(value))

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Sends the app to the background, waits for the snapshot it writes, and closes it. */
    private fun background(scenario: ActivityScenario<MainActivity>) {
        // File.lastModified returns 0 for a missing file, so on the first trip to the background
        // any write satisfies the newer-than check.
        val modified = draftFile.lastModified()
        scenario.moveToState(Lifecycle.State.CREATED)
        awaitFiles { draftFile.lastModified() > modified && it.isNotEmpty() }
        // Closed once the snapshot is on disk, so the next launch starts a fresh activity.
        scenario.close()
    }

    /**
     * listFiles returns null when the directory is absent, and orEmpty turns that into an empty
     * list that the check can inspect.
     */
    private fun awaitFiles(check: (List<File>) -> Boolean) = compose.waitUntil(5_000) {
        dispatcher.scheduler.runCurrent()
        check(RecipeFileStore(context).continuationsDir().listFiles().orEmpty().toList())
    }

    /**
     * A getter, so every read builds a fresh RecipeFileStore and resolves the path again.
     */
    private val draftFile get() = RecipeFileStore(context).workingDraftFile()

    /** Steps 1 to 3 through the UI: "Ridge Line" / "Huila Night" from Colombia, defaults on step 3. */
    private fun toStep3() = compose.launchToStep3(dispatcher, "Ridge Line", "Huila Night", "Colombia").also { scenarios += it }

    @Test
    fun oneDraftIsOneInProgressEntryHoweverOftenItIsSavedBackgroundedOrResumed() {
        var scenario = toStep3()
        background(scenario)
        // Each round relaunches, resumes the draft and backgrounds it again. The count stays at 1
        // throughout, so repeated snapshots of one draft never add entries.
        repeat(2) {
            scenario = launch()
            click(text(R.string.startup_option_continue_analysis_title))
            awaitText("Huila Night")
            assertEquals(1, compose.onAllNodesWithText("Huila Night").fetchSemanticsNodes().size)
            click("Huila Night")
            awaitText(text(R.string.coffee_setup_header_title))
            field("Ridge Line").assertExists()
            field("Huila Night").assertExists()
            background(scenario)
        }
    }

    @Test
    fun savingTheShotWritesItsRecipeSessionAndShotAndMovesItFromInProgressToItsGroup() {
        val scenario = toStep3()
        // Step 3 defaults are kept, then the shot is rated bitter with three stars and saved.
        click(text(R.string.shot_params_continue))
        click(text(R.string.taste_eval_bitterness_high))
        compose.onNodeWithContentDescription(context.getString(R.string.taste_eval_star_rating_content_description, 3)).performClick()
        click(text(R.string.taste_eval_action_save))
        awaitText(text(R.string.recipe_detail_section_shot_parameters))
        // Saving removes the working draft and writes exactly one recipe JSON file.
        assertFalse(draftFile.exists())
        assertEquals(1, File(context.filesDir, "EspressoDialIn/Recipes").listFiles { f -> f.extension == "json" }!!.size)
        // Opened read-only by its file name to inspect raw columns. row() returns the first result
        // row as strings.
        SQLiteDatabase.openDatabase(context.getDatabasePath("coffee_rings.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            fun row(sql: String) = db.rawQuery(sql, null).use { c ->
                c.moveToFirst()
                (0 until c.columnCount).map { c.getString(it) }
            }
            assertEquals(listOf("1", "1"), row("SELECT (SELECT COUNT(*) FROM recipes), (SELECT COUNT(*) FROM sessions)"))
            val shot = row("SELECT dose_in, yield_out, star_rating, taste_sliders_json FROM shots")
            // Dose, yield and stars, compared as strings against 18, 36 and 3.
            assertEquals(listOf("18", "36", "3"), shot.take(3))
            // Whitespace is stripped so the check does not depend on JSON formatting. "Bitterness
            // high" is stored as a delta of 1.
            assertTrue(shot[3].filterNot(Char::isWhitespace).contains("{\"dimension\":\"bitterness\",\"delta\":1}"))
        }
        // The shot is logged under the draft's id, so its snapshot went with the save, and the
        // cleared form gives no new one on a trip to the background.
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click(text(R.string.startup_option_continue_analysis_title))
        awaitText("Ridge Line – Huila Night")
        // The saved draft appears only as its group, with no in-progress section left over.
        compose.onNodeWithText(text(R.string.continue_analysis_in_progress_title)).assertDoesNotExist()
    }

    @Test
    fun continuingFromALoggedShotWithoutSnapshotOpensStepOneFilledFromItsRow() {
        val shot = ShotEntry(shotParameters = ShotParameters(93.0, 18.0, 36.0, 30.0), evaluation = ShotEvaluation(starRating = 4), timestamp = Instant.now().toString())
        runBlocking {
            // Seeded straight into the database before launch, so this shot has a row but no
            // snapshot file.
            TalbeRelRepositoryImpl(context, AppDatabase.build(context))
                .logShot(DialInSession(coffeeProductId = UUID.randomUUID()), shot, "Acme", "Kenya", "Medium", "portafilter", null)
        }
        launch()
        click(text(R.string.startup_option_continue_analysis_title))
        click("Acme – Kenya")
        click("★★★★")
        click(text(R.string.continue_analysis_continue_from_shot))
        awaitText(text(R.string.coffee_setup_header_title))
        // Step 1 must show the roaster and coffee names taken from the shot's row.
        field("Acme").assertExists()
        field("Kenya").assertExists()
    }
}
