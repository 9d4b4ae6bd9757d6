package com.talberel

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.db.AppDatabase
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.WorkingDraft
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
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
@Config(qualifiers = "w400dp-h1600dp")
class ContinueResumeTest {
    private val dispatcher = StandardTestDispatcher()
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

    @Test
    fun resumingTheDraftOpensStepOneFilledFromIt() {
        val product = CoffeeProduct(roasterName = "Draft Roaster", productName = "Draft Coffee", createdDate = Instant.now().toString())
        runBlocking { TalbeRelRepositoryImpl(context, AppDatabase.build(context)).saveDraft(WorkingDraft(coffeeProduct = product)) }
        scenarios += ActivityScenario.launch(MainActivity::class.java)
        click(context.getString(R.string.startup_option_continue_analysis_title))
        click("Draft Coffee")
        awaitText(context.getString(R.string.coffee_setup_header_title))
        compose.onNode(hasSetTextAction() and hasText("Draft Roaster")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("Draft Coffee")).assertExists()
    }
}
