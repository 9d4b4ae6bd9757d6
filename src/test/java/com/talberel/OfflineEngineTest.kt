/*
 * Checks the offline recommendation engine and the target-value parser on fixed inputs. A helper
 * builds an espresso input at 18 g dose with every taste dimension balanced but one, runs the
 * engine, and the tests assert the returned adjustment directions, grind guidance and summary
 * text.
 */
package com.talberel

import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.GrindDirection
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.offline.OfflineRecommendationEngine
import com.talberel.ui.navigation.parseTargetValue
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OfflineEngineTest {
    /**
     * Map plus a pair replaces that key's entry, so only the given dimension leaves BALANCED; only
     * the result's recommendation is returned.
     */
    private fun recommend(temp: Double, yieldOut: Double, delta: Pair<TasteDimension, TasteDelta>) =
        OfflineRecommendationEngine.recommend(
            OfflineRecommendationEngine.Input(
                parameters = ShotParameters(temp, 18.0, yieldOut, 30.0, false, null),
                tasteDeltas = TasteDimension.values().associateWith { TasteDelta.BALANCED } + delta,
                drinkType = DrinkType.ESPRESSO, milkType = null, roastLevel = RoastLevel.MEDIUM,
                basketSizeGrams = 18.0, preInfusionPolicy = PreInfusionPolicy.ALLOWED,
                productName = "C", roasterName = "R", starRating = 3, locale = Locale.US,
            ),
        ).recommendation

    @Test
    fun targetsParseWithoutTheirRatio() {
        // The number before the unit is taken and the bracketed ratio, here 37 / 18 ≈ 2.06, is
        // ignored; the zero tolerance demands an exact match.
        assertEquals(37.0, parseTargetValue("37.0 g (→≈1:2.06)")!!, 0.0)
        assertEquals(92.0, parseTargetValue("92.0°C")!!, 0.0)
        assertEquals(4.0, parseTargetValue("4 s")!!, 0.0)
    }

    @Test
    fun shorterShotTightensTheGrind() {
        // A 40 g yield from 18 g with too much bitterness must give exactly one yield move,
        // pointing down, and a finer grind; single fails on none or several.
        val rec = recommend(93.0, 40.0, TasteDimension.BITTERNESS to TasteDelta.TOO_MUCH)
        val yieldMove = rec.adjustments.single { it.parameter == DialInParameter.YIELD_OUT }
        assertEquals(AdjustmentDirection.DECREASE, yieldMove.direction)
        assertEquals(GrindDirection.FINER, rec.grindGuidance!!.suggest)
    }

    @Test
    fun temperatureMovesGoTheWayTheySayAtTheClamp() {
        // At each of these high temperatures every brew temperature move must point down, and a
        // run with none passes; the summary, also the failure message, must never mention raising.
        for (temp in listOf(97.0, 98.0, 99.0)) {
            val rec = recommend(temp, 36.0, TasteDimension.ACIDITY to TasteDelta.TOO_MUCH)
            rec.adjustments.filter { it.parameter == DialInParameter.BREW_TEMPERATURE }.forEach {
                assertEquals(AdjustmentDirection.DECREASE, it.direction)
            }
            assertTrue(rec.summary, !rec.summary.contains("raise", ignoreCase = true))
        }
    }
}
