/*
 * UI tests for the continue-analysis screen. They seed data first, through TalbeRelRepositoryImpl,
 * DraftStore and the app's database, then launch MainActivity and open the screen from the start
 * page. Each test drives entries by their visible text, such as "Roaster – Coffee" group titles
 * and star strings for shots. Outcomes are then checked in the database DAOs, the draft and
 * continuation files, and shared preferences. Unlike the other step tests, this class uses the
 * rule's default dispatcher and waits only by polling node text.
 */
package com.talberel

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.db.AppDatabase
import com.talberel.data.filesystem.DraftStore
import com.talberel.data.filesystem.RecipeFileStore
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.ShotEvaluation
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.WorkingDraft
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A tall screen, so both cards and an open group fit without scrolling. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class ContinueAnalysisTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built lazily on first access, inside the running test. repository below shares this same
     * instance, so the DAO queries see what logShot wrote.
     */
    private val database by lazy { AppDatabase.build(context) }
    private val repository by lazy { TalbeRelRepositoryImpl(context, database) }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    /**
     * Matches the whole node text, so "Acme – Kenya" does not match a longer title that merely
     * contains it.
     */
    private fun awaitText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun awaitGone(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Waits first, because entries appear only after the screen has loaded them.
     */
    private fun click(text: String) {
        awaitText(text)
        compose.onNodeWithText(text).performClick()
    }

    private fun product(roaster: String, coffee: String) =
        CoffeeProduct(roasterName = roaster, productName = coffee, createdDate = Instant.now().toString())

    /**
     * Each call logs one shot under a new session with a random product id. Its parameters are
     * later read back as 94°C (when temp is 94.0), 36.0 g and 30 s. The shot's id is returned so
     * tests can query its rows.
     */
    private fun logShot(roaster: String, coffee: String, stars: Int = 3, temp: Double = 93.0): UUID = runBlocking {
        val shot = ShotEntry(
            shotParameters = ShotParameters(temp, 18.0, 36.0, 30.0),
            evaluation = ShotEvaluation(starRating = stars),
            timestamp = Instant.now().toString(),
        )
        repository.logShot(DialInSession(coffeeProductId = UUID.randomUUID()), shot, roaster, coffee, "Medium", "portafilter", null)
        shot.id
    }

    private fun openContinue() {
        ActivityScenario.launch(MainActivity::class.java)
        click(text(R.string.startup_option_continue_analysis_title))
        awaitText(text(R.string.continue_analysis_header_title))
    }

    @Test
    fun continueListsDraftAndGroupAndShowsTipUntilDismissed() {
        // One draft and one logged shot, so the screen shows both an in-progress entry and a
        // group.
        runBlocking { repository.saveDraft(WorkingDraft(coffeeProduct = product("Draft Roaster", "Draft Coffee"))) }
        logShot("Acme", "Kenya")
        openContinue()
        awaitText("Draft Coffee")
        compose.onNodeWithText("Acme – Kenya").assertExists()
        // The startup refresh no longer spends the tip: it waits on this screen until dismissed.
        click(text(R.string.common_ok))
        awaitGone(text(R.string.continue_analysis_tip_title))
        // Dismissing the tip must persist this flag under the preference file and key the app
        // reads.
        val prefs = context.getSharedPreferences("continue_analysis_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("continue_tip_shown", false))
    }

    @Test
    fun groupShowsShotParametersAndHidesAndDeletesShots() {
        val best = logShot("Acme", "Kenya", stars = 5, temp = 94.0)
        val middle = logShot("Acme", "Kenya", stars = 3)
        val worst = logShot("Acme", "Kenya", stars = 1)
        openContinue()
        click("Acme – Kenya")
        // Five stars identifies the 94 °C shot, whose parameters are checked next.
        click("★★★★★")
        awaitText("94°C")
        compose.onNodeWithText(text(R.string.continue_analysis_parameter_grams, 36.0)).assertExists()
        compose.onNodeWithText(text(R.string.continue_analysis_parameter_seconds, 30)).assertExists()

        click(text(R.string.continue_analysis_hide_shot))
        // A hidden shot leaves the list at once. It is recorded in the hidden-shot table rather
        // than deleted.
        awaitGone("★★★★★")
        click("★★★")
        // The three-star shot is deleted outright, so its row is gone by the final check.
        click(text(R.string.continue_analysis_delete_shot))
        awaitGone("★★★")
        // A shot left with neither a snapshot nor its row: continuing reports that and stays.
        click("★")
        runBlocking { database.shotDao().deleteShot(worst.toString()) }
        click(text(R.string.continue_analysis_continue_from_shot))
        awaitText(text(R.string.continue_analysis_error_missing_snapshot))
        // Only the hidden shot is in the hidden table. The worst shot was deleted behind the
        // screen's back and so was never hidden.
        runBlocking {
            assertEquals(listOf(best.toString()), database.hiddenShotDao().all().map { it.shotId })
            assertNull(database.shotDao().shotWithSession(middle.toString()))
        }
    }

    @Test
    fun selectedDraftsAreDeletedAndGroupsHiddenOrDeletedUntilNothingIsLeft() {
        runBlocking {
            repository.saveDraft(WorkingDraft(coffeeProduct = product("Draft Roaster", "Draft Coffee")))
            // Two snapshots of one coffee show as one entry; deleting it removes both files.
            repeat(2) { DraftStore(context).saveContinuation(UUID.randomUUID(), WorkingDraft(coffeeProduct = product("Snap Roaster", "Snap Coffee"))) }
        }
        val hiddenInBulk = logShot("Acme", "Kenya")
        val hiddenInView = logShot("Bean", "Peru")
        val deleted = logShot("Cafe", "Chile")
        openContinue()
        awaitText("Snap Coffee")
        // Index 0 takes the first of the Select buttons on screen. The next two clicks pick the
        // draft and the snapshot entry, which is why the bulk-delete label counts 2.
        compose.onAllNodesWithText(text(R.string.common_select))[0].performClick()
        click("Draft Coffee")
        click("Snap Coffee")
        click(text(R.string.continue_analysis_bulk_delete_multiple, 2))
        awaitGone(text(R.string.continue_analysis_in_progress_title))
        // Deleting the single snapshot entry must remove both continuation files, and deleting the
        // draft must remove the working-draft file.
        assertFalse(RecipeFileStore(context).workingDraftFile().exists())
        assertTrue(RecipeFileStore(context).continuationsDir().listFiles().orEmpty().isEmpty())

        // The remaining three groups are removed in three ways: bulk hide, hide from the open
        // group, and delete from the open group.
        click(text(R.string.common_select))
        click("Acme – Kenya")
        click(text(R.string.continue_analysis_bulk_hide_single))
        awaitGone("Acme – Kenya")
        click("Bean – Peru")
        click(text(R.string.continue_analysis_hide_group))
        awaitGone("Bean – Peru")
        click("Cafe – Chile")
        click(text(R.string.continue_analysis_delete_group))
        awaitGone("Cafe – Chile")
        runBlocking {
            assertEquals(
                setOf(hiddenInBulk.toString(), hiddenInView.toString()),
                database.hiddenShotDao().all().map { it.shotId }.toSet(),
            )
            assertNull(database.shotDao().shotWithSession(deleted.toString()))
        }

        // With nothing left, closing the screen leads to a start page without the continue option.
        // waitForIdle makes sure that absence is checked only after recomposition.
        compose.onNodeWithContentDescription(text(R.string.dialog_close)).performClick()
        awaitText(text(R.string.startup_header_title))
        compose.waitForIdle()
        compose.onNodeWithText(text(R.string.startup_option_continue_analysis_title)).assertDoesNotExist()
    }

    @Test
    fun resumingASnapshotThatVanishedShowsTheMissingMessage() {
        val id = UUID.randomUUID()
        runBlocking { DraftStore(context).saveContinuation(id, WorkingDraft(coffeeProduct = product("Snap Roaster", "Snap Coffee"))) }
        openContinue()
        awaitText("Snap Coffee")
        // The file vanishes after the list has shown it, so the click hits a stale entry.
        runBlocking { DraftStore(context).deleteContinuation(id) }
        click("Snap Coffee")
        // Set after the refresh that follows it, so the message stays.
        awaitText(text(R.string.continue_analysis_error_missing_snapshot))
    }
}
