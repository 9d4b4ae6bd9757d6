package com.talberel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.data.db.AppDatabase
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.filesystem.DraftStore
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.domain.enums.AppearanceMode
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.AppSettings
import com.talberel.domain.model.CoffeeProduct
import com.talberel.domain.model.DialInSession
import com.talberel.domain.model.SavedRecipe
import com.talberel.domain.model.ShotEntry
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.model.WorkingDraft
import com.talberel.domain.recommendation.OfflineRecommendationGateway
import com.talberel.domain.recommendation.RecommendationRequest
import java.io.File
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The data and domain layers as the app joins them: the repository over AppDatabase.build. */
@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repository = TalbeRelRepositoryImpl(context, AppDatabase.build(context))
    private val recipesDir = File(context.filesDir, "EspressoDialIn/Recipes")
    private val params = ShotParameters(93.0, 18.0, 36.0, 30.0)

    private fun rows(table: String): Int {
        val db = SQLiteDatabase.openDatabase(
            context.getDatabasePath("coffee_rings.db").path, null, SQLiteDatabase.OPEN_READONLY,
        )
        return db.use { it.rawQuery("SELECT COUNT(*) FROM $table", null).use { c -> c.moveToFirst(); c.getInt(0) } }
    }

    @Test
    fun recipeIsSavedLoadedMarkedFavouriteAndDeleted() = runBlocking {
        val recipe = SavedRecipe(
            shotParameters = params,
            coffeeProduct = CoffeeProduct(roasterName = "Acme", productName = "Kenya", createdDate = Instant.now().toString()),
            createdDate = Instant.now().toString(),
        )
        repository.saveRecipe(recipe)
        assertEquals(1, recipesDir.listFiles { f -> f.extension == "json" }!!.size)
        assertEquals(1, rows("recipes"))

        File(recipesDir, "broken.json").writeText("{ not json")
        val loaded = repository.loadRecipes().single()
        assertEquals(recipe.id, loaded.id)
        assertEquals("Kenya", loaded.coffeeProduct.productName)

        repository.updateRecipeFavorite(recipe.id, true)
        assertTrue(repository.loadRecipes().single().isFavorite)

        repository.deleteRecipe(recipe.id)
        assertTrue(repository.loadRecipes().isEmpty())
        assertEquals(0, rows("recipes"))
    }

    @Test
    fun loggedShotIsARecentGroupUntilHiddenOrDeleted() = runBlocking {
        val session = DialInSession(coffeeProductId = UUID.randomUUID())
        val shot = ShotEntry(shotParameters = params, timestamp = Instant.now().toString())
        repository.logShot(session, shot, "Acme", "Kenya", "Medium", "portafilter", null)
        assertEquals(1, rows("sessions"))
        val group = repository.loadContinueOverview().recentGroups.single()
        assertEquals("Acme", group.roaster)
        assertEquals(shot.id.toString(), group.rows.single().id)

        repository.hideShot(shot.id)
        val hidden = repository.loadContinueOverview()
        assertTrue(hidden.recentGroups.isEmpty())
        assertEquals(shot.id, hidden.hiddenShots.single().shotId)

        repository.deleteShotPermanently(shot.id)
        val after = repository.loadContinueOverview()
        assertTrue(after.hiddenShots.isEmpty() && after.recentGroups.isEmpty())
        assertEquals(0, rows("shots"))
    }

    @Test
    fun workingDraftAndContinuationRoundTrip() = runBlocking {
        assertNull(repository.loadDraft())
        val product = CoffeeProduct(roasterName = "Acme", productName = "Kenya", createdDate = Instant.now().toString())
        val draft = WorkingDraft(coffeeProduct = product, drinkType = DrinkType.CAPPUCCINO, roastLevel = RoastLevel.LIGHT)
        repository.saveDraft(draft)
        assertEquals(draft, repository.loadDraft())

        val id = UUID.randomUUID()
        DraftStore(context).saveContinuation(id, draft)
        assertEquals(draft, repository.loadContinuationSnapshot("$id.json"))
        assertEquals("Kenya", repository.loadContinueOverview().inProgress.single().coffee)

        repository.clearDraft()
        assertNull(repository.loadDraft())
    }

    @Test
    fun settingsAreSavedAndLoadedAndABrokenFileGivesNull() = runBlocking {
        val store = AppSettingsStore(context)
        assertNull(store.load())
        store.save(AppSettings(appearanceMode = AppearanceMode.DARK, currencyCode = "CHF"))
        assertEquals(AppearanceMode.DARK, store.load()!!.appearanceMode)
        File(context.filesDir, "Settings/AppSettings.json").writeText("{")
        assertNull(store.load())
        // Settings and the flow save at once (adding an origin), sharing the temporary file.
        List(20) { n -> async(Dispatchers.IO) { AppSettingsStore(context).save(AppSettings(currencyCode = "C$n")) } }.awaitAll()
        assertTrue(store.load()!!.currencyCode.startsWith("C"))
    }

    @Test
    fun offlineGatewayAnswersInEnglishAndGerman() {
        fun ask(locale: Locale) = OfflineRecommendationGateway().analyze(
            RecommendationRequest(
                settings = AppSettings(),
                shotParameters = params,
                tasteDeltas = TasteDimension.values().associateWith { TasteDelta.BALANCED } +
                    (TasteDimension.BITTERNESS to TasteDelta.TOO_MUCH),
                shotRating = 2,
                notes = "",
                coffeeProduct = CoffeeProduct(roasterName = "Acme", productName = "Kenya", createdDate = ""),
                drinkType = DrinkType.ESPRESSO,
                milkType = null,
                roastLevel = RoastLevel.MEDIUM,
                basketSizeGrams = 18.0,
                wantsAi = false,
                locale = locale,
            ),
        )
        val english = ask(Locale.US)
        val german = ask(Locale.GERMANY)
        assertTrue(english.recommendation.summary.contains("Acme Kenya"))
        assertTrue(german.recommendation.summary.contains("Bitterkeit"))
    }
}
