/*
 * Builds an English barista-style narrative for one espresso dial-in, from a NarrativeContext and
 * a PlanSummary of adjustment steps; locales whose language starts with "de" go to
 * OfflineNarrativeGerman instead. make joins an optional out-of-range warning, a praise sentence,
 * a diagnosis, a description of the first plan step and a payoff into one summary. It then builds
 * per-step rationale lines. The primary taste issue that drives the diagnosis and payoff is
 * computed once, when the context is constructed, from its taste deltas. Every part is an
 * immutable value or a pure function, so the object holds no state between calls.
 */
package com.talberel.domain.offline

import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AdjustmentMagnitude
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.GrindDirection
import com.talberel.domain.enums.GrindIntensity
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.GrindGuidance
import com.talberel.domain.model.ShotParameters
import com.talberel.domain.offline.OfflineRecommendationKB.RoastBand

import java.util.Locale

/**
 * Offline narrator that turns deterministic knowledge-base facts
 * into barista-style prose without any network dependency.
 */
object OfflineNarrative {

    /**
     * High-level summary of the primary taste issue detected from the dial-in deltas.
     */
    enum class PrimaryTasteIssue {
        /**
         * detectPrimaryIssue picks one entry by checking bitterness, acidity, sweetness, body and
         * balance in that order. WELL_BALANCED is what remains when none of those deltas points
         * the wrong way.
         */
        OVER_EXTRACTED,
        UNDER_EXTRACTED,
        LACKS_SWEETNESS,
        THIN_BODY,
        UNBALANCED,
        WELL_BALANCED,
    }

    /**
     * Summary of the suggested adjustments and grind guidance.
     */
    data class PlanSummary(
        val steps: List<PlanStep>,
        val grindGuidance: GrindGuidance?,
    ) {
        /**
         * formattedTarget is inserted verbatim into both the summary and the why lines, so any
         * unit or number formatting must already be part of that string.
         */
        data class PlanStep(
            val parameter: DialInParameter,
            val direction: AdjustmentDirection,
            val magnitude: AdjustmentMagnitude,
            val targetValue: Double?,
            val formattedTarget: String?,
            val priorityLabel: String,
        )

        /**
         * Only the first step decides the lever, so step order is treated as priority order; an
         * empty step list gives NONE. The value is computed once at construction.
         */
        val primaryLever: PrimaryLever =
            steps.firstOrNull()?.let(PrimaryLever::from) ?: PrimaryLever.NONE

        /**
         * Levers exist only for temperature, yield and pre-infusion; dose and shot-time steps, and
         * any MAINTAIN direction, map to NONE.
         */
        enum class PrimaryLever {
            TEMP_UP,
            TEMP_DOWN,
            YIELD_UP,
            YIELD_DOWN,
            PRE_INFUSION_UP,
            PRE_INFUSION_DOWN,
            NONE,
            ;

            companion object {
                /**
                 * For example, a step (BREW_TEMPERATURE, DECREASE) gives TEMP_DOWN, while
                 * (DOSE_IN, INCREASE) falls through to the else branch and gives NONE.
                 */
                fun from(step: PlanStep): PrimaryLever =
                    when (step.parameter) {
                        DialInParameter.BREW_TEMPERATURE ->
                            when (step.direction) {
                                AdjustmentDirection.INCREASE -> TEMP_UP
                                AdjustmentDirection.DECREASE -> TEMP_DOWN
                                AdjustmentDirection.MAINTAIN -> NONE
                            }

                        DialInParameter.YIELD_OUT ->
                            when (step.direction) {
                                AdjustmentDirection.INCREASE -> YIELD_UP
                                AdjustmentDirection.DECREASE -> YIELD_DOWN
                                AdjustmentDirection.MAINTAIN -> NONE
                            }

                        DialInParameter.PRE_INFUSION ->
                            when (step.direction) {
                                AdjustmentDirection.INCREASE -> PRE_INFUSION_UP
                                AdjustmentDirection.DECREASE -> PRE_INFUSION_DOWN
                                AdjustmentDirection.MAINTAIN -> NONE
                            }

                        else -> NONE
                    }
            }
        }
    }

    /**
     * All context required to craft the narrative.
     */
    data class NarrativeContext(
        val roasterName: String?,
        val productName: String?,
        val roastBand: RoastBand,
        val drinkType: DrinkType,
        val milkType: MilkType?,
        val parameters: ShotParameters,
        val ratio: Double,
        val tasteDeltas: Map<TasteDimension, TasteDelta>,
        val isExtreme: Boolean,
        val locale: Locale,
    ) {
        /**
         * Fixed when the context is built. For example, bitterness with rawValue 1 and acidity
         * with rawValue 2 give OVER_EXTRACTED, because bitterness is checked before acidity.
         */
        val primaryIssue: PrimaryTasteIssue = detectPrimaryIssue(tasteDeltas)
    }

    /**
     * Result of narrative generation: an overall summary and per-step rationale lines.
     */
    data class NarrativeResult(
        val summary: String,
        val whyLines: List<String>,
    )

    /**
     * Returns the joined summary plus rationale lines. The narrative sections are appended in a
     * fixed order, so the warning, praise, diagnosis, plan and payoff always read in that
     * sequence.
     */
    fun make(context: NarrativeContext, plan: PlanSummary): NarrativeResult {
        /**
         * The language code is lowercased with the root locale so the check does not depend on the
         * device's default locale. Any code beginning with "de" returns the German result directly
         * and skips everything below.
         */
        val lang = context.locale.language.lowercase(Locale.ROOT)
        if (lang == "de" || lang.startsWith("de")) {
            return OfflineNarrativeGerman.make(context, plan)
        }
        val paragraphs = mutableListOf<String>()

        /**
         * When set, the warning always opens the summary, ahead of the praise.
         */
        if (context.isExtreme) {
            paragraphs += "We're a bit outside typical espresso ranges, so let's steady the foundation first."
        }

        paragraphs += buildPraise(context)
        paragraphs += buildDiagnosis(context.primaryIssue, context)
        paragraphs += buildPlan(context, plan)
        paragraphs += buildPayoff(context.primaryIssue, context, plan)

        /**
         * Blank sections are dropped before joining, and every run of whitespace, including runs
         * inside a section, collapses to one space. For example, "A.", "" and "B." become "A. B.".
         */
        val summary = paragraphs
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .replace(Regex("\\s+"), " ")
            .trim()

        val whyLines = buildWhyLines(plan, context.primaryIssue)
        /**
         * When buildWhyLines produces nothing, each step is passed to fallbackRationale instead.
         */
        val finalWhyLines =
            if (whyLines.isNotEmpty()) {
                whyLines
            } else {
                plan.steps.mapNotNull(::fallbackRationale)
            }

        return NarrativeResult(summary = summary, whyLines = finalWhyLines)
    }

    /**
     * Produces one sentence naming roast, coffee and drink, and adds a milk sentence only when one
     * applies.
     */
    private fun buildPraise(context: NarrativeContext): String {
        val roast = roastDescriptor(context.roastBand)
        // An underscore-separated enum name becomes lowercase words separated by spaces,
        // lowercased by the root locale, as this narrative is English whatever the user's locale.
        val drink = context.drinkType.name.lowercase(Locale.ROOT).replace('_', ' ')
        // When neither roaster nor product name is usable, the coffee is called just that.
        val coffee = coffeeLabel(context.roasterName, context.productName) ?: "coffee"
        // A milk sentence appears only when the milk type is set and the drink type requires milk.
        // A milk type given for a drink without milk is ignored.
        val milk = context.milkType?.takeIf { context.drinkType.requiresMilk }?.let(::milkDescriptor)

        val base = "Your $roast $coffee is set up nicely for $drink."
        return if (milk != null) {
            "$base $milk"
        } else {
            base
        }
    }

    /**
     * Each issue maps to exactly one fixed opener sentence.
     */
    private fun buildDiagnosis(issue: PrimaryTasteIssue, context: NarrativeContext): String {
        val opener = when (issue) {
            PrimaryTasteIssue.OVER_EXTRACTED ->
                "The bitterness shows we're pushing the extraction a little far—let's dial it back."
            PrimaryTasteIssue.UNDER_EXTRACTED ->
                "That sharp acidity needs more extraction energy to balance things out."
            PrimaryTasteIssue.LACKS_SWEETNESS ->
                "We can coax more sweetness from this coffee with a small tweak."
            PrimaryTasteIssue.THIN_BODY ->
                "Body feels a touch thin, so we'll build some structure into the shot."
            PrimaryTasteIssue.UNBALANCED ->
                "The balance is close, but a gentle adjustment should tidy it up."
            PrimaryTasteIssue.WELL_BALANCED ->
                "We're already close; a quick refinement will finish the job."
        }
        return opener
    }

    /**
     * Only the first step is narrated here. Later steps appear only in the why lines.
     */
    private fun buildPlan(context: NarrativeContext, plan: PlanSummary): String {
        if (plan.steps.isEmpty()) {
            return "No immediate changes needed—log this pull and keep iterating on puck prep."
        }

        val step = plan.steps.first()
        val action = describeAction(step)
        val intensity = intensityDescriptor(step.magnitude)
        val target = step.formattedTarget?.let { " toward $it" } ?: ""
        // The ratio line is added only when the dose is positive. It uses two decimals in the
        // context locale, so a ratio of 2.0 prints as "2.00", or "2,00" in a comma-decimal locale.
        val ratioLine =
            if (context.parameters.doseIn > 0) {
                val ratio = "%.2f".format(context.locale, context.ratio)
                "You're currently at a $ratio:1 brew ratio."
            } else {
                ""
            }
        // The grind sentence is omitted when guidance is null or suggests NONE. The inner NONE
        // branch exists only to keep the when exhaustive. For example, COARSER with MATERIAL gives
        // "Be sure to open the grind slightly so the timing stays on target."
        val grindAddon =
            plan.grindGuidance
                ?.takeIf { it.suggest != GrindDirection.NONE }
                ?.let { guidance ->
                    val verb =
                        when (guidance.suggest) {
                            GrindDirection.FINER -> "tighten the grind a touch"
                            GrindDirection.COARSER -> "open the grind slightly"
                            GrindDirection.NONE -> null
                        }
                    verb?.let {
                        val lead =
                            when (guidance.intensity) {
                                GrindIntensity.SLIGHT -> "Just"
                                GrindIntensity.MODERATE -> "Also"
                                GrindIntensity.MATERIAL -> "Be sure to"
                            }
                        "$lead $it so the timing stays on target."
                    }
                }

        // The action sentence is always present, while the ratio and grind sentences are dropped
        // when absent. For example: "Let's stretch the shot slightly toward 40 g to address it
        // with a light hand."
        return listOfNotNull(
            "$action$target to address it $intensity.",
            ratioLine.takeIf { it.isNotBlank() },
            grindAddon,
        ).joinToString(" ")
    }

    /**
     * The when is exhaustive with no else, as are those in buildWhyLines and fallbackRationale, so
     * adding a DialInParameter forces an update in all three. PrimaryLever.from has an else branch
     * and would silently give NONE.
     */
    private fun describeAction(step: PlanSummary.PlanStep): String =
        when (step.parameter) {
            DialInParameter.YIELD_OUT ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE -> "Let's stretch the shot slightly"
                    AdjustmentDirection.DECREASE -> "We'll shorten the shot"
                    AdjustmentDirection.MAINTAIN -> "Hold the current yield"
                }

            DialInParameter.BREW_TEMPERATURE ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE -> "Add a touch more brew heat"
                    AdjustmentDirection.DECREASE -> "Ease the brew temperature down"
                    AdjustmentDirection.MAINTAIN -> "Hold the current brew temperature"
                }

            DialInParameter.PRE_INFUSION ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE -> "Introduce a longer pre-infusion"
                    AdjustmentDirection.DECREASE -> "Trim back the pre-infusion"
                    AdjustmentDirection.MAINTAIN -> "Keep the existing pre-infusion"
                }

            DialInParameter.DOSE_IN ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE -> "Increase the dose slightly"
                    AdjustmentDirection.DECREASE -> "Lower the dose a touch"
                    AdjustmentDirection.MAINTAIN -> "Hold the current dose"
                }

            DialInParameter.SHOT_TIME ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE -> "Extend shot time a bit"
                    AdjustmentDirection.DECREASE -> "Trim shot time back"
                    AdjustmentDirection.MAINTAIN -> "Hold the current shot time"
                }
        }

    /**
     * The returned phrase completes the clause "to address it", so it must read as an adverbial.
     */
    private fun intensityDescriptor(magnitude: AdjustmentMagnitude): String =
        when (magnitude) {
            AdjustmentMagnitude.MINOR -> "with a light hand"
            AdjustmentMagnitude.MODERATE -> "with a confident adjustment"
            AdjustmentMagnitude.SIGNIFICANT -> "with a decisive correction"
        }

    /**
     * Only WELL_BALANCED looks at the plan: an empty step list gets a keep-tasting sentence,
     * otherwise a maintenance sentence.
     */
    private fun buildPayoff(
        issue: PrimaryTasteIssue,
        context: NarrativeContext,
        plan: PlanSummary,
    ): String =
        when (issue) {
            PrimaryTasteIssue.OVER_EXTRACTED ->
                "That should soften the bitterness and show more of the coffee's sweetness."

            PrimaryTasteIssue.UNDER_EXTRACTED ->
                "Expect more sweetness and balance once the extraction catches up."

            PrimaryTasteIssue.LACKS_SWEETNESS ->
                "It should bring the sugars forward and deliver a richer finish."

            PrimaryTasteIssue.THIN_BODY ->
                "You should feel a fuller, more syrupy texture in the cup."

            PrimaryTasteIssue.UNBALANCED ->
                "Everything should land in balance after this small course-correction."

            PrimaryTasteIssue.WELL_BALANCED ->
                if (plan.steps.isEmpty()) {
                    "Keep tasting—this shot is already in a solid place."
                } else {
                    "Small moves like this keep the shot in its sweet spot."
                }
        }

    /**
     * Gives one sentence per step in plan order. An empty plan returns early with no lines.
     */
    private fun buildWhyLines(
        plan: PlanSummary,
        issue: PrimaryTasteIssue,
    ): List<String> {
        if (plan.steps.isEmpty()) {
            return emptyList()
        }

        // A MAINTAIN direction yields null, and the labelled return drops that step, so a plan of
        // only MAINTAIN steps returns an empty list.
        return plan.steps.mapNotNull { step ->
            val base =
                when (step.parameter) {
                    DialInParameter.YIELD_OUT ->
                        when (step.direction) {
                            AdjustmentDirection.INCREASE ->
                                "Longer yield extracts more sweetness to calm the acidity."
                            AdjustmentDirection.DECREASE ->
                                "Shorter yield concentrates the syrup and reins in bitterness."
                            AdjustmentDirection.MAINTAIN -> null
                        }

                    DialInParameter.BREW_TEMPERATURE ->
                        when (step.direction) {
                            AdjustmentDirection.INCREASE ->
                                "Extra heat boosts extraction energy, helping sweetness outweigh any sourness."
                            AdjustmentDirection.DECREASE ->
                                "Lower heat holds back harsher bitters from dominating the finish."
                            AdjustmentDirection.MAINTAIN -> null
                        }

                    DialInParameter.PRE_INFUSION ->
                        when (step.direction) {
                            AdjustmentDirection.INCREASE ->
                                "A longer pre-infusion evens out flow so acids dissolve more evenly."
                            AdjustmentDirection.DECREASE ->
                                "Less pre-infusion tightens flow for a cleaner, less muddled cup."
                            AdjustmentDirection.MAINTAIN -> null
                        }

                    DialInParameter.DOSE_IN ->
                        when (step.direction) {
                            AdjustmentDirection.INCREASE ->
                                "More coffee in the basket boosts resistance and body."
                            AdjustmentDirection.DECREASE ->
                                "Trimming the dose keeps the puck from choking and reduces harshness."
                            AdjustmentDirection.MAINTAIN -> null
                        }

                    DialInParameter.SHOT_TIME ->
                        when (step.direction) {
                            AdjustmentDirection.INCREASE ->
                                "More time under pressure deepens extraction and body."
                            AdjustmentDirection.DECREASE ->
                                "Shorter time preserves sweetness and cuts drying finishes."
                            AdjustmentDirection.MAINTAIN -> null
                        }
                } ?: return@mapNotNull null

            // A null or blank target leaves the base sentence alone. Otherwise the target is
            // appended, as in "Lower heat holds back harsher bitters from dominating the finish.
            // Target: 93 °C."
            step.formattedTarget
                ?.takeIf { it.isNotBlank() }
                ?.let { target -> "$base Target: $target." }
                ?: base
        }
    }

    /**
     * Gives alternative wording per parameter and direction. As in buildWhyLines, MAINTAIN maps to
     * null, so mapNotNull drops that step.
     */
    private fun fallbackRationale(step: PlanSummary.PlanStep): String? =
        when (step.parameter) {
            DialInParameter.YIELD_OUT ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE ->
                        "Extending the shot adds extraction and rounds out sharp flavors."
                    AdjustmentDirection.DECREASE ->
                        "Pulling shorter concentrates sweetness and tamps down bitterness."
                    AdjustmentDirection.MAINTAIN -> null
                }

            DialInParameter.BREW_TEMPERATURE ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE ->
                        "A touch more heat unlocks sweetness trapped in the puck."
                    AdjustmentDirection.DECREASE ->
                        "Cooling the brew protects delicate flavors from overcooking."
                    AdjustmentDirection.MAINTAIN -> null
                }

            DialInParameter.PRE_INFUSION ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE ->
                        "Extra pre-infusion wets the puck gently for cleaner flow."
                    AdjustmentDirection.DECREASE ->
                        "Less pre-infusion tightens the shot when it's running too soft."
                    AdjustmentDirection.MAINTAIN -> null
                }

            DialInParameter.DOSE_IN ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE ->
                        "Higher dose raises resistance and the shot's tactile weight."
                    AdjustmentDirection.DECREASE ->
                        "Lower dose eases resistance to prevent choking and harshness."
                    AdjustmentDirection.MAINTAIN -> null
                }

            DialInParameter.SHOT_TIME ->
                when (step.direction) {
                    AdjustmentDirection.INCREASE ->
                        "Extending brew time gives water more opportunity to dissolve sweetness."
                    AdjustmentDirection.DECREASE ->
                        "Cutting the shot earlier preserves sugars and limits bitter compounds."
                    AdjustmentDirection.MAINTAIN -> null
                }
        }

    /**
     * Both names are trimmed first, so whitespace-only input counts as missing. For example,
     * roaster " North " with product "Blend" gives "North Blend"; product alone gives "Blend";
     * neither gives null, which buildPraise replaces with "coffee".
     */
    private fun coffeeLabel(
        roaster: String?,
        product: String?,
    ): String? {
        val roasterName = roaster?.trim().orEmpty()
        val name = product?.trim().orEmpty()
        return when {
            roasterName.isNotEmpty() && name.isNotEmpty() -> "$roasterName $name"
            name.isNotEmpty() -> name
            roasterName.isNotEmpty() -> roasterName
            else -> null
        }
    }

    /**
     * Each roast band gets an adjective that sits before the coffee label in the praise sentence.
     */
    private fun roastDescriptor(band: RoastBand): String =
        when (band) {
            RoastBand.LIGHT -> "light-roasted"
            RoastBand.MEDIUM_LIGHT -> "medium-light"
            RoastBand.MEDIUM -> "medium-roasted"
            RoastBand.MEDIUM_DARK -> "medium-dark"
            RoastBand.DARK -> "dark-roasted"
        }

    /**
     * Each milk type gets one full sentence, appended after the praise sentence.
     */
    private fun milkDescriptor(milkType: MilkType): String =
        when (milkType) {
            MilkType.COW -> "Whole milk keeps the sweetness soft and rounded."
            MilkType.LACTOSE_FREE_COW -> "Lactose-free milk still keeps the cup gentle."
            MilkType.OAT -> "Oat milk will smooth things out—great with balanced espresso."
            MilkType.SOY -> "Soy milk can highlight acidity, so the balance matters."
            MilkType.ALMOND -> "Almond milk brings its own sweetness; this plan keeps it in check."
            MilkType.COCONUT -> "Coconut milk adds richness that this tweak should complement."
            MilkType.RICE -> "Rice milk is delicate, so we'll keep the shot steady."
            MilkType.OTHER -> "Milk pairing noted—this keeps the cup harmonious."
        }

    /**
     * A dimension missing from the map counts as 0, so an absent entry can never trigger an issue
     * in detectPrimaryIssue.
     */
    private fun deltaRaw(
        map: Map<TasteDimension, TasteDelta>,
        dimension: TasteDimension,
    ): Int = map[dimension]?.rawValue ?: 0

    /**
     * The first matching rule wins. Bitterness and acidity trigger on a positive delta, while
     * sweetness, body and balance trigger on a negative one. For example, acidity 0, sweetness -1
     * and body -2 give LACKS_SWEETNESS.
     */
    private fun detectPrimaryIssue(deltas: Map<TasteDimension, TasteDelta>): PrimaryTasteIssue =
        when {
            deltaRaw(deltas, TasteDimension.BITTERNESS) > 0 -> PrimaryTasteIssue.OVER_EXTRACTED
            deltaRaw(deltas, TasteDimension.ACIDITY) > 0 -> PrimaryTasteIssue.UNDER_EXTRACTED
            deltaRaw(deltas, TasteDimension.SWEETNESS) < 0 -> PrimaryTasteIssue.LACKS_SWEETNESS
            deltaRaw(deltas, TasteDimension.BODY) < 0 -> PrimaryTasteIssue.THIN_BODY
            deltaRaw(deltas, TasteDimension.BALANCE) < 0 -> PrimaryTasteIssue.UNBALANCED
            else -> PrimaryTasteIssue.WELL_BALANCED
        }
}
