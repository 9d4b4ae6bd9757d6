/*
 * Checks which options the startup screen offers, depending on what app storage already holds.
 * Each test may first seed storage, either through the repository or by writing raw files, and
 * only then launches MainActivity, so the app reads that state on its first load. Presence checks
 * poll with awaitText. Absence checks first call settle, so they cannot pass merely because
 * loading has not finished.
 */
package com.talberel

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.db.AppDatabase
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.WorkingDraft
import java.io.File
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartupTest {
    /**
     * An empty rule launches nothing, which leaves each test free to seed data before calling
     * launch.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun text(id: Int) = context.getString(id)

    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Polls for up to 5 s until at least one node shows the resolved string, and fails with a
     * timeout otherwise.
     */
    private fun awaitText(id: Int) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text(id)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The overview loads on Room's executor, which Compose does not wait for. */
    private fun settle() {
        Thread.sleep(500)
        compose.waitForIdle()
    }

    @Test
    fun freshInstallShowsHeaderAndOptionsWithoutContinue() {
        launch()
        awaitText(R.string.startup_header_title)
        for (id in listOf(
            R.string.startup_option_shot_analysis_title,
            R.string.startup_option_recipe_cookbook_title,
            R.string.startup_option_espresso_tutor_title,
            R.string.startup_option_settings_title,
        )) {
            compose.onNodeWithText(text(id)).assertExists()
        }
        settle()
        compose.onNodeWithText(text(R.string.startup_option_continue_analysis_title)).assertDoesNotExist()
    }

    @Test
    fun workingDraftOnDiskOffersContinue() {
        // A default WorkingDraft is enough, since only its presence in storage should make the
        // continue option appear.
        runBlocking { TalbeRelRepositoryImpl(context, AppDatabase.build(context)).saveDraft(WorkingDraft()) }
        launch()
        awaitText(R.string.startup_option_continue_analysis_title)
    }

    @Test
    fun loggedShotOffersContinue() {
        runBlocking {
            val session = DialInSession(coffeeProductId = UUID.randomUUID())
            val shot = ShotEntry(
                shotParameters = ShotParameters(93.0, 18.0, 36.0, 30.0),
                timestamp = Instant.now().toString(),
            )
            // Uses a fresh database handle on the same context; one logged shot for a new session
            // is expected to offer continue just as a draft does.
            TalbeRelRepositoryImpl(context, AppDatabase.build(context))
                .logShot(session, shot, "Acme", "Kenya", "Medium", "portafilter", null)
        }
        launch()
        awaitText(R.string.startup_option_continue_analysis_title)
    }

    @Test
    fun corruptSettingsAndDraftFilesStartWithDefaults() {
        // Each file holds only an opening brace, which is not valid JSON. The directories are
        // created first because a fresh install has none. The test expects startup to fall back to
        // defaults and show no draft.
        File(context.filesDir, "Settings").apply { mkdirs() }.resolve("AppSettings.json").writeText("{")
        File(context.filesDir, "EspressoDialIn").apply { mkdirs() }.resolve("WorkingDraft.json").writeText("{")
        launch()
        awaitText(R.string.startup_header_title)
        settle()
        compose.onNodeWithText(text(R.string.startup_option_continue_analysis_title)).assertDoesNotExist()
    }
}
