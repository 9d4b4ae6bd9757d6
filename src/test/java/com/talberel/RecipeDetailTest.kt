/*
 * Drives the recipe detail screen through the whole app under Robolectric. Each test saves one
 * fixture recipe through the repository, launches the main activity and opens the recipe from the
 * cookbook. It then checks display, edit, fork, delete or export against the screen, the draft
 * store, the recipes folder and the database. Coroutine work queues on a test dispatcher that runs
 * only when a wait drains it, so waits on effect results go through await. Launched activities are
 * kept and closed after each test, and the folder picker is answered by hand through the
 * activity's shadow.
 */
package com.talberel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.CookbookTest.TreeProvider
import com.talberel.data.db.AppDatabase
import com.talberel.data.filesystem.DraftStore
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotParameters
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen keeps every card of the detail list composed. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class RecipeDetailTest {
    /**
     * Effects run on a queued dispatcher drained on the main thread, as on a device. It is handed
     * over inside a context that adds nothing of its own: as an element, it would stay in the
     * recomposer's context beside Compose's interceptor, which then outranks the dispatcher that a
     * withContext names, and Room's work would run on the main thread.
     */
    private val dispatcher = StandardTestDispatcher()
    @get:Rule val compose = createEmptyComposeRule(object : CoroutineContext {
        // Only the interceptor key is answered, with the dispatcher; fold returns its seed, so the
        // context reports no elements, plus returns the other context unchanged and removing a key
        // returns this same object.
        @Suppress("UNCHECKED_CAST")
        override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>) =
            if (key == ContinuationInterceptor) dispatcher as E else null
        override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R) = initial
        override fun plus(context: CoroutineContext) = context
        override fun minusKey(key: CoroutineContext.Key<*>) = this
    })
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the database is built the first time a test saves or queries through it.
     */
    private val database by lazy { AppDatabase.build(context) }
    /**
     * The fixture's numbers feed the asserted texts: 3000 cents per kilo shows as €30.00, an 18 g
     * dose at that price costs 18 × 30.00 / 1000 = €0.54, and the bag's 1250 cents appear as 12.50
     * on step 2 of editing.
     */
    private val recipe = SavedRecipe(
        shotParameters = ShotParameters(93.0, 18.0, 36.0, 28.0, preInfusionUsed = true, preInfusionSeconds = 5.0),
        grindSetting = "2.5",
        coffeeProduct = CoffeeProduct(
            roasterName = "Acme",
            productName = "Kenya",
            description = "Bright and juicy",
            roasterTasteTags = listOf("berry"),
            website = "acme.example.com",
            createdDate = "2024-01-01T08:00:00Z",
            rawPriceCents = 1250,
        ),
        createdDate = "2024-01-01T08:00:00Z",
        starRating = 4,
        tags = listOf("chocolate"),
        finalTasteNotes = "Sweet finish",
        pricePerKgCents = 3000,
    )

    /**
     * Every launched scenario is added here so the teardown can close it.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    /** Work the closing leaves queued would otherwise keep the test from idling; see NewShotTest. */
    @After
    fun closeActivities() {
        scenarios.forEach { it.close() }
        compose.waitForIdle()
    }

    /**
     * Counting all matches avoids the exactly-one rule of a single-node lookup, so text shown in
     * several places still counts as shown.
     */
    private fun shown(value: String) = compose.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 10 s; each poll first runs the dispatcher's tasks that are due, since queued
     * effects would otherwise never run and a condition waiting on them would time out.
     */
    private fun await(condition: () -> Boolean) = compose.waitUntil(10_000) {
        dispatcher.scheduler.runCurrent()
        condition()
    }

    private fun awaitText(value: String) = await { shown(value) }

    private fun click(value: String) = compose.onNodeWithText(value).performClick()

    /** Saves the recipe (file and row), then opens it from the cookbook. */
    private fun openRecipe(): ActivityScenario<MainActivity> {
        // The recipe is written before launch so the cookbook lists it on its first load.
        runBlocking { TalbeRelRepositoryImpl(context, database).saveRecipe(recipe) }
        val scenario = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
        awaitText(text(R.string.startup_option_recipe_cookbook_title))
        click(text(R.string.startup_option_recipe_cookbook_title))
        // Each click waits for its text because navigation and loading finish asynchronously; the
        // detail counts as open once the shot parameters section title appears.
        awaitText("Kenya")
        click("Kenya")
        awaitText(text(R.string.recipe_detail_section_shot_parameters))
        return scenario
    }

    /** Plays the folder picker: answers the launched picker with [tree], then goes back to the cookbook. */
    private fun pickAndGoBack(scenario: ActivityScenario<MainActivity>, tree: Uri) {
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Peeking leaves the picker request in place; the shadow then delivers RESULT_OK with
            // the tree URI as data, and the idle wait lets the result be handled before back is
            // pressed.
            shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(tree))
        }
        compose.waitForIdle()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    }

    @Test
    fun openingARecipeShowsCoffeeParametersCostsNotesAndTags() {
        openRecipe()
        // The tags stored as berry and chocolate are expected capitalized on screen; each value
        // missing is named in the assertion message.
        for (value in listOf(
            "Acme", text(R.string.recipe_detail_dose_in, 18.0), text(R.string.recipe_detail_preinfusion, 5.0),
            text(R.string.recipe_detail_grind_setting, "2.5"),
            text(R.string.recipe_detail_cost_per_kg, "€30.00"), text(R.string.recipe_detail_cost_per_shot, "€0.54"),
            "Bright and juicy", "Berry", "acme.example.com", "Sweet finish", "Chocolate",
        )) {
            compose.onNodeWithText(value).assertExists(value)
        }
    }

    @Test
    fun editOpensStepOneFilledFromTheRecipe() {
        openRecipe()
        // Editing opens step one with the identity fields and the espresso drink filled from the
        // recipe.
        click(text(R.string.recipe_detail_edit_button))
        awaitText(text(R.string.coffee_setup_section_identity))
        compose.onNodeWithText("Acme").assertExists()
        compose.onNodeWithText("Kenya").assertExists()
        compose.onNodeWithText(text(R.string.drink_espresso)).assertIsSelected()
        // Step 2 shows the price paid for the bag, not the price per kilo.
        compose.onNodeWithContentDescription("Step 2").performClick()
        awaitText("12.50")
    }

    @Test
    fun forkAsCappuccinoWithOatStartsStepOneWithoutTheTaste() {
        val scenario = openRecipe()
        // Forking asks for the drink and then the milk before opening step one.
        click(text(R.string.recipe_detail_fork_button))
        click(text(R.string.drink_cappuccino))
        click(text(R.string.milk_oat))
        awaitText(text(R.string.coffee_setup_section_identity))
        compose.onNodeWithText("Kenya").assertExists()
        compose.onNodeWithText(text(R.string.drink_cappuccino)).assertIsSelected()
        compose.onNodeWithText(text(R.string.milk_oat)).assertIsSelected()
        // Going to the background saves the draft the fork started.
        scenario.moveToState(Lifecycle.State.CREATED)
        // The draft is reread from disk on each poll until it holds the new drink, since the save
        // finishes asynchronously and the draft may still be missing.
        await { runBlocking { DraftStore(context).loadWorkingDraft() }?.drinkType == DrinkType.CAPPUCCINO }
        val draft = runBlocking { DraftStore(context).loadWorkingDraft() }!!
        assertEquals(DrinkType.CAPPUCCINO to MilkType.OAT, draft.drinkType to draft.milkType)
        // The fork keeps coffee, drink and milk but starts with no taste evaluation.
        assertNull(draft.tasteEval)
    }

    @Test
    fun deleteAsksFirstThenRemovesFileAndRow() {
        openRecipe()
        click(text(R.string.recipe_detail_delete_button))
        // Cancelling must leave the detail open; only the second, confirmed delete removes
        // anything.
        click(text(R.string.recipe_detail_delete_cancel))
        compose.onNodeWithText(text(R.string.recipe_detail_section_shot_parameters)).assertExists()

        click(text(R.string.recipe_detail_delete_button))
        click(text(R.string.recipe_detail_delete_confirm))
        awaitText(text(R.string.recipe_detail_delete_success))
        await { !shown("Kenya") }
        // The recipe file is named from roaster, product and drink in lower case, and both it and
        // the database row keyed by the recipe id must be gone.
        assertFalse(File(context.filesDir, "EspressoDialIn/Recipes/acme_kenya_espresso.json").exists())
        assertNull(runBlocking { database.recipeDao().byId(recipe.id.toString()) })
    }

    @Test
    fun exportWritesThePackageIntoThePickedFolder() {
        // The provider serves this cache folder as its root, and registering it under its
        // authority lets the picked tree URI resolve to it.
        TreeProvider.root = File(context.cacheDir, "picked").apply { mkdirs() }
        Robolectric.buildContentProvider(TreeProvider::class.java).create(TreeProvider.AUTHORITY)
        val scenario = openRecipe()
        click(text(R.string.recipe_detail_export_button))
        pickAndGoBack(scenario, DocumentsContract.buildTreeDocumentUri(TreeProvider.AUTHORITY, "root"))
        awaitText(text(R.string.recipe_detail_export_success))
        for (name in listOf("recipe.json", "manifest.json")) {
            // Both files must exist with content inside the package folder named like the recipe;
            // a missing file reports length 0 and fails too.
            assertTrue(name, File(TreeProvider.root, "acme_kenya_espresso.espressoRecipe/$name").length() > 0)
        }
    }

    @Test
    fun exportIntoAnUnwritableFolderShowsTheError() {
        val scenario = openRecipe()
        click(text(R.string.recipe_detail_export_button))
        // No provider is registered for this authority, so creating the package folder fails and
        // that reason is shown in the error.
        pickAndGoBack(scenario, Uri.parse("content://nobody/tree/x"))
        awaitText(text(R.string.recipe_detail_export_error_with_reason, "Unable to create package directory"))
    }
}
