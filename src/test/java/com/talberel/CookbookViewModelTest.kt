package com.talberel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talberel.CookbookTest.Companion.recipe
import com.talberel.data.db.AppDatabase
import com.talberel.data.filesystem.AppSettingsStore
import com.talberel.data.filesystem.RecipeFileStore
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.domain.enums.DrinkType
import com.talberel.ui.screens.cookbook.CookbookSortOrder
import com.talberel.ui.screens.cookbook.CookbookViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CookbookViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private lateinit var viewModel: CookbookViewModel

    @Before
    fun setUp() {
        runBlocking {
            val store = RecipeFileStore(context)
            store.saveRecipe(recipe("Acme", "Kenya", DrinkType.ESPRESSO, "2024-01-03T08:00:00Z", listOf("Smoky", "chocolate")))
            store.saveRecipe(recipe("Bean Bros", "Brazil", DrinkType.CAPPUCCINO, "2024-01-01T08:00:00Z", listOf("nutty"), favorite = true, stars = 5))
            store.saveRecipe(recipe("Acme", "Colombia", DrinkType.AMERICANO, "2024-01-02T08:00:00Z", listOf("chocolate")))
        }
        viewModel = CookbookViewModel(TalbeRelRepositoryImpl(context, AppDatabase.build(context)), AppSettingsStore(context))
        idleUntil { !viewModel.state.value.isLoading }
    }

    @Test
    fun eachSortOrderFollowsItsComparator() {
        val expected = mapOf(
            CookbookSortOrder.RATING to listOf("Brazil", "Kenya", "Colombia"),
            CookbookSortOrder.DATE to listOf("Kenya", "Colombia", "Brazil"),
            CookbookSortOrder.NAME to listOf("Colombia", "Kenya", "Brazil"),
            CookbookSortOrder.DRINK_TYPE to listOf("Colombia", "Brazil", "Kenya"),
        )
        expected.forEach { (order, names) ->
            viewModel.setSortOrder(order)
            assertEquals(order.name, names, shownNames())
        }
    }

    @Test
    fun filtersNarrowTheListAndResetClearsThem() {
        viewModel.setSearchText("  KEN ")
        assertEquals(listOf("Kenya"), shownNames())
        viewModel.setSearchText("")
        viewModel.setFavoritesOnly(true)
        assertEquals(listOf("Brazil"), shownNames())
        viewModel.setFavoritesOnly(false)
        viewModel.toggleDrinkFilter(DrinkType.AMERICANO)
        assertEquals(listOf("Colombia"), shownNames())
        viewModel.toggleDrinkFilter(DrinkType.AMERICANO)
        // A tag with capitals stays selected when a second tag is added.
        viewModel.toggleTagFilter("Smoky")
        viewModel.toggleTagFilter("chocolate")
        assertEquals(setOf("Smoky", "chocolate"), viewModel.state.value.tagFilters)
        assertEquals(listOf("Kenya", "Colombia"), shownNames())

        viewModel.resetFilters()
        assertEquals(3, shownNames().size)
        assertEquals(emptySet<String>(), viewModel.state.value.tagFilters)
    }

    private fun shownNames() = viewModel.state.value.filteredRecipes.map { it.coffeeProduct.productName }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
