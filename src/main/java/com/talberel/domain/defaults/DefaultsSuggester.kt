/*
 * Derives default espresso-machine settings (temperature, dose, yield, pre-infusion) from roast
 * level, drink type, optional milk, optional basket size and a pre-infusion policy, and returns
 * them with human-readable reasons. suggest runs in a fixed order: roast sets temperature and
 * pre-infusion, drink sets dose, a ratio from OfflineRecommendationKB with style and milk offsets
 * turns dose into yield, the basket may rescale dose and yield, and the policy can switch
 * pre-infusion off. Each stage appends to one reasons list, so the reasons follow that order.
 */
package com.talberel.domain.defaults

import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.offline.OfflineRecommendationKB

import kotlin.math.max

object DefaultsSuggester {

    /**
     * Any non-null milk rounds up to the next whole degree, e.g. 92.3 becomes 93.0 while 93.0
     * stays 93.0; without milk the value is returned unchanged.
     */
    fun roundedTemperatureForMilkDrink(temperature: Double, milk: MilkType?): Double {
        return if (milk != null) {
            kotlin.math.ceil(temperature)
        } else {
            temperature
        }
    }

    data class Suggestion(
        val temperature: Double,
        val dose: Double,
        val yield: Double,
        val preInfusionEnabled: Boolean,
        val preInfusionTime: Double,
        val reasons: List<String>
    ) {
        /**
         * Joins reasons with ", ", so the text follows the order in which suggest added them.
         */
        val explanation: String
            get() = reasons.joinToString(", ")
    }

    fun suggest(
        roastLevel: RoastLevel,
        drink: DrinkType,
        milk: MilkType?,
        basketSizeGrams: Double? = null,
        preInfusionPolicy: PreInfusionPolicy = PreInfusionPolicy.ALLOWED
    ): Suggestion {
        val reasons = mutableListOf<String>()
        var baseYield = 36.0

        // Anchor temperature by roast level
        val temperature: Double
        // True for light, medium-light and medium roasts, false for medium-dark and dark; it
        // becomes the returned pre-infusion flag only when the policy is ALLOWED.
        val roastAnchorEnabled: Boolean
        var preInfusionTime: Double
        when (roastLevel) {
            RoastLevel.LIGHT -> {
                temperature = 95.0
                roastAnchorEnabled = true
                preInfusionTime = 7.0
                reasons.add("light roast (high temp, longer PI)")
            }
            RoastLevel.MEDIUM_LIGHT -> {
                temperature = 94.0
                roastAnchorEnabled = true
                preInfusionTime = 5.0
                reasons.add("medium-light roast (high temp, PI)")
            }
            RoastLevel.MEDIUM -> {
                temperature = 93.0
                roastAnchorEnabled = true
                preInfusionTime = 4.0
                reasons.add("medium roast (moderate temp, short PI)")
            }
            RoastLevel.MEDIUM_DARK -> {
                temperature = 91.0
                baseYield = 34.0
                roastAnchorEnabled = false
                preInfusionTime = 3.0
                reasons.add("medium-dark roast (lower temp, shorter ratio)")
            }
            RoastLevel.DARK -> {
                temperature = 89.0
                baseYield = 32.0
                roastAnchorEnabled = false
                preInfusionTime = 3.0
                reasons.add("dark roast (low temp, short ratio)")
            }
        }

        // Dose and base yield by drink type
        var dose: Double
        when (drink) {
            DrinkType.ESPRESSO -> {
                dose = 18.0
                reasons.add("espresso (standard)")
            }
            DrinkType.RISTRETTO -> {
                dose = 20.0
                // Cuts 6 g but never goes below 28, e.g. medium 36 gives 30 and dark 32 gives 28.
                baseYield = max(28.0, baseYield - 6.0)
                reasons.add("ristretto (high dose, short yield)")
            }
            DrinkType.LUNGO -> {
                dose = 16.0
                baseYield = max(baseYield, 40.0)
                reasons.add("lungo/americano (lower dose, longer yield)")
            }
            DrinkType.CAFE_LATTE -> {
                dose = 18.0
                baseYield = max(baseYield, 38.0)
                reasons.add("latte (longer for milk balance)")
            }
            DrinkType.CAPPUCCINO -> {
                dose = 18.0
                baseYield = max(32.0, baseYield - 2.0)
                reasons.add("cappuccino/flat white (shorter for intensity)")
            }
            DrinkType.AMERICANO -> {
                dose = 16.0
                baseYield = max(baseYield, 40.0)
                reasons.add("lungo/americano (lower dose, longer yield)")
            }
            DrinkType.FLAT_WHITE -> {
                dose = 18.0
                baseYield = max(32.0, baseYield - 2.0)
                reasons.add("cappuccino/flat white (shorter for intensity)")
            }
            DrinkType.LATTE_MACCHIATO -> {
                dose = 18.0
                baseYield = max(baseYield, 38.0)
                reasons.add("latte (longer for milk balance)")
            }
            DrinkType.ESPRESSO_MACCHIATO -> {
                dose = 18.0
                baseYield = max(32.0, baseYield - 2.0)
                reasons.add("cappuccino/flat white (shorter for intensity)")
            }
            DrinkType.PURE_COFFEE -> {
                dose = 16.0
                baseYield = max(baseYield, 40.0)
                reasons.add("lungo/americano (lower dose, longer yield)")
            }
        }

        if (milk != null) {
            // Raises baseYield to at least 33 g for any milk; the reason uses the lowercased enum
            // name.
            baseYield = max(33.0, baseYield)
            reasons.add("milk=${milk.name.lowercase()}")
        }

        // Roast-adaptive ratio adjustment with style bias
        val band = OfflineRecommendationKB.roastBandFor(roastLevel)
        val baseAdaptive = OfflineRecommendationKB.targetRatioFor(band)
        // The when covers every DrinkType with no else branch, so adding a drink type forces a new
        // offset here.
        val styleDelta = when (drink) {
            DrinkType.ESPRESSO -> 0.0
            DrinkType.RISTRETTO -> -0.35
            DrinkType.LUNGO, DrinkType.AMERICANO, DrinkType.PURE_COFFEE -> 0.5
            DrinkType.CAFE_LATTE, DrinkType.LATTE_MACCHIATO -> 0.1
            DrinkType.CAPPUCCINO, DrinkType.FLAT_WHITE, DrinkType.ESPRESSO_MACCHIATO -> -0.1
        }
        val milkDelta = if (milk != null) 0.05 else 0.0
        // Clamped to 1.1–3.4 whatever OfflineRecommendationKB returns; for example, a target of
        // 2.0 for a latte with milk gives 2.0 + 0.1 + 0.05 = 2.15, so an 18 g dose yields 38.7 g
        // before the UI range clamp.
        val styledRatio = (baseAdaptive + styleDelta + milkDelta).coerceIn(1.1, 3.4)

        // Preliminary yield for UI defaults: dose * roast-adaptive ratio (kept within UI range)
        var yieldGrams = (dose * styledRatio)
            .coerceIn(OfflineRecommendationKB.Limits.UI_YIELD_RANGE.start, OfflineRecommendationKB.Limits.UI_YIELD_RANGE.endInclusive)
        // Records the styled ratio to two decimals, e.g. "≈1:2.15".
        reasons.add("roast-adaptive (≈1:%.2f) with style bias".format(styledRatio))

        // Basket-aware fill guidance: adjust dose within ±10% of the basket size and scale yield along
        if (basketSizeGrams != null) {
            val basket = basketSizeGrams
            val minDose = basket * 0.95
            val maxDose = basket * 1.05
            // The dose is pulled into 90–110% of the basket; e.g. a 20 g basket with a 16 g dose
            // gives 18 g, yield is scaled by 18/16 = 1.125, and 18 < 19 labels it a light fill.
            val targetDose = dose.coerceIn(basket * 0.9, basket * 1.1)
            // Changes of 0.1 g or less are ignored, leaving dose, yield and reasons untouched.
            if (kotlin.math.abs(targetDose - dose) > 0.1) {
                yieldGrams *= targetDose / dose
                dose = targetDose
                val msg = when {
                    // Classifies against the narrower 95–105% band, e.g. a 15 g basket and an 18 g
                    // dose become 16.5 g, above 15.75, so the fill is reported as full.
                    dose < minDose -> "%.1fg basket (light fill)".format(basketSizeGrams)
                    dose > maxDose -> "%.1fg basket (full fill)".format(basketSizeGrams)
                    else -> "%.1fg basket (optimal)".format(basketSizeGrams)
                }
                reasons.add(msg)
            }
        }

        // Any policy other than ALLOWED disables pre-infusion and zeroes its time, even for light
        // roasts.
        val preInfusionEnabled = if (preInfusionPolicy == PreInfusionPolicy.ALLOWED) roastAnchorEnabled else false
        if (preInfusionPolicy != PreInfusionPolicy.ALLOWED) {
            preInfusionTime = 0.0
        }

        return Suggestion(
            temperature = temperature,
            dose = dose,
            yield = yieldGrams,
            preInfusionEnabled = preInfusionEnabled,
            preInfusionTime = preInfusionTime,
            reasons = reasons
        )
    }
}
