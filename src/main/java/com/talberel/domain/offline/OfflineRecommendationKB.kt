/*
 * Holds the fixed thresholds, step sizes and lookup tables that an offline shot-recommendation
 * flow reads, plus pure helpers that classify a shot and propose corrections. detectExtremes turns
 * one ShotParameters and an optional basket size into ExtremeFlags, and foundationNudges builds on
 * those flags to emit at most two FoundationNudge values with clamped numeric targets. The style,
 * roast-band, target and time-window helpers are independent lookups that share the Limits and
 * Steps constants. Nothing here holds mutable state, so calls can happen in any order.
 */
package com.talberel.domain.offline

import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AdjustmentMagnitude
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.model.ShotParameters

/**
 * Knowledge Base for Offline Recommendation Engine
 *
 * Provides centralized clamps, style-aware time windows, roast-aware yield steps,
 * deterministic extreme detection and foundational nudges.
 */
object OfflineRecommendationKB {

    /**
     * UI_* ranges bound what a user can enter, while RECOMMENDED_TEMP_RANGE is narrower and is the
     * range clampTemp applies to every temperature target.
     */
    object Limits {
        val UI_TEMP_RANGE = 80.0..100.0
        val UI_DOSE_RANGE = 7.0..30.0
        val UI_YIELD_RANGE = 15.0..70.0
        val UI_TIME_RANGE = 5.0..70.0
        val UI_PRE_INF_RANGE = 0.0..10.0

        val RECOMMENDED_TEMP_RANGE = 88.0..96.0

        val RISTRETTO_TIME_RANGE = 20.0..35.0
        val ESPRESSO_TIME_RANGE = 25.0..35.0
        val LUNGO_TIME_RANGE = 30.0..45.0
        val RISTRETTO_RATIO_RANGE = 1.0..1.5
        val ESPRESSO_RATIO_RANGE = 1.8..2.5
        val LUNGO_RATIO_RANGE = 2.7..3.5
    }

    /**
     * Step sizes are in the unit of their parameter: degrees Celsius for TEMP_*, grams for
     * YIELD_*, seconds for PRE_INF_SMALL.
     */
    object Steps {
        const val TEMP_SMALL = 1.0
        const val TEMP_MEDIUM = 2.0
        const val YIELD_SMALL = 3.0
        const val YIELD_MEDIUM = 6.0
        const val PRE_INF_SMALL = 2.0
    }

    enum class DrinkStyle { RISTRETTO, ESPRESSO, LUNGO }
    enum class RoastBand { LIGHT, MEDIUM_LIGHT, MEDIUM, MEDIUM_DARK, DARK }

    /**
     * Relative milk chemistry weights and biases per milk type.
     */
    data class MilkChemistry(
        val protein: Double,
        val fat: Double,
        val sugar: Double,
        val buffer: Double,
        val tempBiasC: Double,
        val ratioBias: Double,
        val preInfBiasSeconds: Double
    )

    /**
     * Only the eight keys listed here are present, so a lookup for any other MilkType yields null.
     */
    val milkTable: Map<MilkType, MilkChemistry> = mapOf(
        MilkType.COW to MilkChemistry(
            protein = 1.0, fat = 0.7, sugar = 0.5, buffer = 0.9, tempBiasC = 0.7, ratioBias = 0.05, preInfBiasSeconds = 1.0
        ),
        MilkType.OAT to MilkChemistry(
            protein = 0.4, fat = 0.4, sugar = 0.8, buffer = 0.6, tempBiasC = 0.5, ratioBias = 0.03, preInfBiasSeconds = 0.5
        ),
        MilkType.SOY to MilkChemistry(
            protein = 0.9, fat = 0.4, sugar = 0.4, buffer = 0.8, tempBiasC = 0.6, ratioBias = 0.05, preInfBiasSeconds = 1.0
        ),
        MilkType.ALMOND to MilkChemistry(
            protein = 0.2, fat = 0.5, sugar = 0.4, buffer = 0.4, tempBiasC = 0.2, ratioBias = 0.02, preInfBiasSeconds = 0.0
        ),
        MilkType.COCONUT to MilkChemistry(
            protein = 0.1, fat = 0.9, sugar = 0.2, buffer = 0.3, tempBiasC = -0.2, ratioBias = 0.08, preInfBiasSeconds = 0.0
        ),
        MilkType.RICE to MilkChemistry(
            protein = 0.1, fat = 0.2, sugar = 0.9, buffer = 0.3, tempBiasC = 0.3, ratioBias = 0.06, preInfBiasSeconds = 0.0
        ),
        MilkType.LACTOSE_FREE_COW to MilkChemistry(
            protein = 1.0, fat = 0.6, sugar = 0.7, buffer = 0.9, tempBiasC = 0.7, ratioBias = 0.05, preInfBiasSeconds = 1.0
        ),
        MilkType.OTHER to MilkChemistry(
            protein = 0.5, fat = 0.5, sugar = 0.5, buffer = 0.5, tempBiasC = 0.3, ratioBias = 0.03, preInfBiasSeconds = 0.5
        )
    )

    /** Snapshot of the drink context. */
    data class ContextSnapshot(
        val drinkType: DrinkType,
        val milkType: MilkType?,
        val preInfusionPolicy: PreInfusionPolicy
    )

    // --- Helpers ---
    fun clampTemp(value: Double): Double = value.coerceIn(Limits.RECOMMENDED_TEMP_RANGE)
    /**
     * A yield target falls back to the UI floor, e.g. 18 g minus YIELD_MEDIUM gives 12 g, which
     * returns as 15 g.
     */
    fun clampYield(value: Double): Double = value.coerceIn(Limits.UI_YIELD_RANGE)
    fun clampPreInf(value: Double): Double = value.coerceIn(Limits.UI_PRE_INF_RANGE)
    /**
     * Returns exactly what clampPreInf returns.
     */
    fun clampPi(value: Double): Double = clampPreInf(value)

    /**
     * The cutoffs equal detectExtremes' ratio thresholds, so a shot flagged ratioTooLow is always
     * RISTRETTO and one flagged ratioTooHigh is always LUNGO.
     */
    fun styleForRatio(ratio: Double): DrinkStyle = when {
        ratio < 1.2 -> DrinkStyle.RISTRETTO
        ratio <= 2.5 -> DrinkStyle.ESPRESSO
        else -> DrinkStyle.LUNGO
    }

    /**
     * Only whether direction is zero matters; its sign is ignored and the result is always a
     * non-negative gram magnitude, 6 only for LUNGO with a DARK or MEDIUM_DARK band and 3
     * otherwise.
     */
    fun roastAwareYieldStep(direction: Int, style: DrinkStyle, band: RoastBand): Double {
        if (direction == 0) return 0.0
        return when (style) {
            DrinkStyle.LUNGO -> when (band) {
                RoastBand.DARK, RoastBand.MEDIUM_DARK -> Steps.YIELD_MEDIUM
                else -> Steps.YIELD_SMALL
            }
            else -> Steps.YIELD_SMALL
        }
    }

    /**
     * The when is exhaustive over RoastLevel, so adding a roast level will not compile until it
     * gets a band here.
     */
    fun roastBandFor(level: RoastLevel): RoastBand = when (level) {
        RoastLevel.LIGHT -> RoastBand.LIGHT
        RoastLevel.MEDIUM_LIGHT -> RoastBand.MEDIUM_LIGHT
        RoastLevel.MEDIUM -> RoastBand.MEDIUM
        RoastLevel.MEDIUM_DARK -> RoastBand.MEDIUM_DARK
        RoastLevel.DARK -> RoastBand.DARK
    }

    /**
     * Baseline target ratio per roast band.
     */
    fun targetRatioFor(band: RoastBand): Double = when (band) {
        // Every value lies between 1.2 and 2.5, so styleForRatio classifies each baseline as
        // ESPRESSO.
        RoastBand.DARK -> 1.8
        RoastBand.MEDIUM_DARK -> 1.9
        RoastBand.LIGHT -> 2.2
        RoastBand.MEDIUM_LIGHT -> 2.1
        RoastBand.MEDIUM -> 2.0
    }

    /**
     * Baseline target brew temperature per roast band.
     */
    fun targetTempFor(band: RoastBand): Double = when (band) {
        // Every value lies inside RECOMMENDED_TEMP_RANGE, so clampTemp leaves these baselines
        // unchanged.
        RoastBand.DARK -> 91.0
        RoastBand.MEDIUM_DARK -> 92.0
        RoastBand.LIGHT -> 95.5
        RoastBand.MEDIUM_LIGHT -> 94.0
        RoastBand.MEDIUM -> 93.0
    }

    /**
     * Compute time sanity window based on style and roast; pre-infusion adds headroom.
     */
    fun timeSanityWindow(style: DrinkStyle, roast: RoastBand, preInfusionSeconds: Double): ClosedFloatingPointRange<Double> {
        val base = when (style) {
            DrinkStyle.RISTRETTO -> Limits.RISTRETTO_TIME_RANGE
            DrinkStyle.ESPRESSO -> Limits.ESPRESSO_TIME_RANGE
            DrinkStyle.LUNGO -> Limits.LUNGO_TIME_RANGE
        }
        var start = base.start
        var end = base.endInclusive
        when (roast) {
            // Lighter roasts only extend the end, darker ones only lower the start by 2 s, and
            // MEDIUM keeps the base window.
            RoastBand.LIGHT -> end += 2.0
            RoastBand.MEDIUM_LIGHT -> end += 1.0
            RoastBand.DARK, RoastBand.MEDIUM_DARK -> start = maxOf(Limits.UI_TIME_RANGE.start, start - 2.0)
            RoastBand.MEDIUM -> Unit
        }
        // Pre-infusion headroom: if > 5s, extend the end by half the pre-infusion time
        if (preInfusionSeconds > 5.0) end += (preInfusionSeconds * 0.5)
        // The final bound to UI_TIME_RANGE plus the max in the return keeps start at or below end,
        // so the returned range is never empty.
        start = kotlin.math.max(Limits.UI_TIME_RANGE.start, start)
        end = kotlin.math.min(Limits.UI_TIME_RANGE.endInclusive, end)
        return start..kotlin.math.max(start, end)
    }

    /**
     * Each flag is computed independently, so several can be true together; any is true when at
     * least one is.
     */
    data class ExtremeFlags(
        val tempTooHigh: Boolean,
        val tempTooLow: Boolean,
        val timeTooHigh: Boolean,
        val timeTooShort: Boolean,
        val ratioTooLow: Boolean,
        val ratioTooHigh: Boolean,
        val doseFarAboveBasket: Boolean,
        val doseFarBelowBasket: Boolean
    ) {
        val any: Boolean get() = tempTooHigh || tempTooLow || timeTooHigh || timeTooShort || ratioTooLow || ratioTooHigh || doseFarAboveBasket || doseFarBelowBasket
    }

    /**
     * numericTarget is already clamped by the helper that produced it.
     */
    data class FoundationNudge(
        val parameter: DialInParameter,
        val direction: AdjustmentDirection,
        val magnitude: AdjustmentMagnitude,
        val numericTarget: Double?,
        val rationale: String
    )

    fun detectExtremes(parameters: ShotParameters, basketSize: Double?): ExtremeFlags {
        /**
         * A dose of zero or less forces the ratio to 0, which always sets ratioTooLow.
         */
        val ratio = if (parameters.doseIn > 0) parameters.yieldOut / parameters.doseIn else 0.0
        /**
         * The 98 °C trigger sits above the 96 °C clamp ceiling, so a 99 °C shot gets a target of
         * 96, not 97.
         */
        val tempTooHigh = parameters.brewTemperature > 98.0
        val tempTooLow = parameters.brewTemperature < Limits.RECOMMENDED_TEMP_RANGE.start
        /**
         * The time bounds of 45 s and 18 s are fixed and do not depend on drink style or roast,
         * unlike timeSanityWindow.
         */
        val timeTooHigh = parameters.shotTime > 45.0
        val timeTooShort = parameters.shotTime < 18.0
        val ratioTooLow = ratio < 1.2
        val ratioTooHigh = ratio > 2.5
        /**
         * With no basket size both dose flags stay false; for an 18 g basket the dose is above
         * when over 22.5 g and below when under 12.6 g.
         */
        val doseAbove = basketSize?.let { basket -> parameters.doseIn > basket * 1.25 } ?: false
        val doseBelow = basketSize?.let { basket -> parameters.doseIn < basket * 0.7 } ?: false
        return ExtremeFlags(tempTooHigh, tempTooLow, timeTooHigh, timeTooShort, ratioTooLow, ratioTooHigh, doseAbove, doseBelow)
    }

    /**
     * Temperature is checked first, then ratio, then time, each group adding at most one nudge, so
     * earlier groups take priority; with temperature, ratio and time all flagged, the time nudge
     * is dropped.
     */
    fun foundationNudges(parameters: ShotParameters, basketSize: Double?): List<FoundationNudge> {
        val flags = detectExtremes(parameters, basketSize)
        if (!flags.any) return emptyList()
        val out = mutableListOf<FoundationNudge>()
        // Prioritize temperature first
        if (flags.tempTooHigh) {
            // Temperature targets move by 2 °C and are then clamped into 88..96, e.g. 86 °C
            // becomes 88.
            out += FoundationNudge(
                parameter = DialInParameter.BREW_TEMPERATURE,
                direction = AdjustmentDirection.DECREASE,
                magnitude = AdjustmentMagnitude.MODERATE,
                numericTarget = clampTemp(parameters.brewTemperature - Steps.TEMP_MEDIUM),
                rationale = "Brew temperature is above the recommended range; cool it slightly."
            )
        } else if (flags.tempTooLow) {
            out += FoundationNudge(
                parameter = DialInParameter.BREW_TEMPERATURE,
                direction = AdjustmentDirection.INCREASE,
                magnitude = AdjustmentMagnitude.MODERATE,
                numericTarget = clampTemp(parameters.brewTemperature + Steps.TEMP_MEDIUM),
                rationale = "Brew temperature is below the recommended floor; bring it back into range."
            )
        }
        // Fix ratio/time
        val ratio = if (parameters.doseIn > 0) parameters.yieldOut / parameters.doseIn else 0.0
        // At this point at most one nudge exists, so this guard never blocks a ratio nudge.
        if (out.size < 2 && flags.ratioTooLow) {
            out += FoundationNudge(
                parameter = DialInParameter.YIELD_OUT,
                direction = AdjustmentDirection.INCREASE,
                magnitude = AdjustmentMagnitude.MODERATE,
                numericTarget = clampYield(parameters.yieldOut + Steps.YIELD_MEDIUM),
                rationale = "Shot ratio is extremely short; pull more yield to rebalance extraction."
            )
        } else if (out.size < 2 && flags.ratioTooHigh) {
            out += FoundationNudge(
                parameter = DialInParameter.YIELD_OUT,
                direction = AdjustmentDirection.DECREASE,
                magnitude = AdjustmentMagnitude.MODERATE,
                numericTarget = clampYield(parameters.yieldOut - Steps.YIELD_MEDIUM),
                rationale = "Shot ratio is far into lungo territory; shorten the yield to regain balance."
            )
        }
        // A time nudge fits only when temperature and ratio did not both already add one.
        if (out.size < 2 && flags.timeTooHigh) {
            out += FoundationNudge(
                parameter = DialInParameter.YIELD_OUT,
                direction = AdjustmentDirection.DECREASE,
                magnitude = AdjustmentMagnitude.MINOR,
                numericTarget = clampYield(parameters.yieldOut - Steps.YIELD_SMALL),
                rationale = "Shot time is running very long; a shorter yield will keep bitterness in check."
            )
        } else if (out.size < 2 && flags.timeTooShort) {
            out += FoundationNudge(
                parameter = DialInParameter.YIELD_OUT,
                direction = AdjustmentDirection.INCREASE,
                magnitude = AdjustmentMagnitude.MINOR,
                numericTarget = clampYield(parameters.yieldOut + Steps.YIELD_SMALL),
                rationale = "Shot finished extremely fast; extend the yield for a fuller extraction."
            )
        }
        // If only the dose flags fired (nothing added yet), add a minor temperature decrease
        if (out.isEmpty() && flags.any) {
            // Every non-dose flag adds a nudge when the list is empty, so reaching here means only
            // a dose flag fired; an unflagged 97 °C shot gets a target of 96 after clampTemp.
            out += FoundationNudge(
                parameter = DialInParameter.BREW_TEMPERATURE,
                direction = AdjustmentDirection.DECREASE,
                magnitude = AdjustmentMagnitude.MINOR,
                numericTarget = clampTemp(parameters.brewTemperature - Steps.TEMP_SMALL),
                rationale = "Dose to basket ratio is outside the comfort zone; ease the temperature while you review puck prep."
            )
        }
        // Returns an empty list when no flag is set, otherwise one or two nudges in the order they
        // were added.
        return out.take(2)
    }
}
