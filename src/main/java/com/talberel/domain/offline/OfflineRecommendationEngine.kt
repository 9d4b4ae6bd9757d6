/*
 * Turns one pulled espresso shot and the taster's per-dimension feedback into a
 * DialInRecommendation using only local rules. recommend either returns a no-change result at once
 * for a highly rated, fully balanced shot, or runs a fixed pipeline. That pipeline takes
 * foundation nudges from OfflineRecommendationKB, builds a library of candidate temperature, yield
 * and pre-infusion moves, and beam-searches move combinations scored by FlavorModel. validate then
 * merges the foundation and beam moves, drops duplicates and clamps targets, and OfflineNarrative
 * renders the chosen moves and grind hint into the summary and why-lines. The object keeps no
 * mutable state between calls; each step receives what it needs as arguments.
 */
package com.talberel.domain.offline

import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AdjustmentMagnitude
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.GrindDirection
import com.talberel.domain.enums.GrindIntensity
import com.talberel.domain.enums.MilkType
import com.talberel.domain.enums.PreInfusionPolicy
import com.talberel.domain.enums.Priority
import com.talberel.domain.enums.RoastLevel
import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.GrindGuidance
import com.talberel.domain.model.ParameterAdjustment
import com.talberel.domain.model.ShotParameters
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Offline beam-search rules engine for generating dial-in recommendations.
 * Produces parameter adjustments and an optional grind guidance signal,
 * then renders natural-language bullets via OfflineNarrative.
 */
object OfflineRecommendationEngine {

    // ---------- Public DTOs ----------

    data class Input(
        val parameters: ShotParameters,
        val tasteDeltas: Map<TasteDimension, TasteDelta>,
        val drinkType: DrinkType,
        val milkType: MilkType?,
        val roastLevel: RoastLevel,
        val basketSizeGrams: Double?,
        val preInfusionPolicy: PreInfusionPolicy,
        val productName: String?,
        val roasterName: String?,
        val starRating: Int = 0, // 0..5 (if 4-5 -> praise path)
        val locale: Locale = Locale.getDefault()
    )

    /**
     * Bundles the recommendation with the figures it was computed from; analysisNotes holds the
     * two snapshot bullets on the praise path, otherwise the engine's own notes from
     * buildAnalysisNotes.
     */
    data class Result(
        val recommendation: DialInRecommendation,
        val ratio: Double,
        val roastBand: OfflineRecommendationKB.RoastBand,
        val drinkStyle: OfflineRecommendationKB.DrinkStyle,
        val analysisNotes: List<String>
    )

    // ---------- Config / Policy ----------

    private object Policy {
        /**
         * Seconds of pre-infusion offered when the shot used none; PI_STEP_SECONDS below is the
         * step up or down when it already has some.
         */
        const val PI_ENABLE_SECONDS = 4.0
        const val PI_MIN_NON_ZERO = 3.0
        const val PI_STEP_SECONDS = 2.0
        /**
         * Flow-time bounds in seconds (shot time minus pre-infusion): at or under 22 s counts as
         * fast flow, at or over 32 s as slow, as used by deriveGrindGuidance.
         */
        const val TIME_SHORT_MAX = 22.0
        const val TIME_LONG_MIN = 32.0
        /**
         * The search always runs MAX_DEPTH rounds; because a plan holds each parameter at most
         * once and the library offers three parameters, no plan can exceed three moves.
         */
        const val MAX_DEPTH = 3           // ≤3 moves
        /**
         * Only the top BEAM_WIDTH scored nodes of one round are expanded in the next.
         */
        const val BEAM_WIDTH = 12         // small fixed beam
    }

    // ---------- Platform-agnostic types ----------

    internal data class ContextFactors(
        val roastBand: OfflineRecommendationKB.RoastBand,
        val drinkType: DrinkType,
        val milkType: MilkType?,
        val basketSize: Double?
    )

    /**
     * Raw TasteDelta values, 0 meaning no complaint; FlavorModel counts acidity, sweetness,
     * bitterness and body by magnitude, but balance only when negative.
     */
    internal data class TasteSnapshot(
        val acidity: Int,
        val sweetness: Int,
        val bitterness: Int,
        val body: Int,
        val balance: Int
    )

    /**
     * yieldDeltaSign is +1, -1 or 0 and lets validate build a grind hint when neither the search
     * nor the foundation supplied one.
     */
    private data class FoundationResult(
        val adjustments: List<ParameterAdjustment>,
        val grind: GrindGuidance?,
        val yieldDeltaSign: Int,
        val notes: List<String>
    )

    /**
     * report gets one line for each adjustment validate dropped.
     */
    private data class ValidatedPlan(
        val adjustments: List<ParameterAdjustment>,
        val grind: GrindGuidance?,
        val report: List<String>
    )

    /**
     * Search node: the moves taken so far, the shot parameters after applying them, and the
     * FlavorModel score of those parameters.
     */
    internal data class PlanNode(
        val actions: List<PlanAction>,
        val parameters: ShotParameters,
        val score: Double
    )

    /**
     * Mutable result of searchBestPlan; recommend reads its actions and grind.
     */
    internal data class Plan(
        val actions: MutableList<PlanAction> = mutableListOf(),
        var grind: GrindGuidance? = null,
        val kept: MutableList<DialInParameter> = mutableListOf(),
        val rationale: MutableList<String> = mutableListOf()
    )

    /**
     * target is the absolute new value after the move, not a delta; applyPlanAction copies it
     * straight into ShotParameters.
     */
    internal data class PlanAction(
        val parameter: DialInParameter,
        val direction: AdjustmentDirection,
        val magnitude: AdjustmentMagnitude,
        val target: Double?,          // for yield/temp/preinfusion where applicable
        val note: String?,
        val priority: PlanPriority
    )

    /**
     * Turned into the labels "Foundation" and "Priority 1" to "Priority 3" wherever actions become
     * adjustments or narrative steps.
     */
    internal enum class PlanPriority { FOUNDATION, P1, P2, P3 }

    // ---------- Main API ----------

    /** Generate a recommendation or praise/no-change plan based on current shot + feedback. */
    fun recommend(input: Input): Result {
        // Ratio is yield over dose, so 18 g in and 36 g out gives 2.0; a zero dose gives 0.0
        // instead of dividing by zero.
        val p = input.parameters
        val ratio = computeRatio(p)
        val roastBand = OfflineRecommendationKB.roastBandFor(input.roastLevel)
        val style = OfflineRecommendationKB.styleForRatio(ratio)
        val taste = buildTasteSnapshot(input.tasteDeltas)

        // A dimension with no feedback counts as 0, so an empty taste map counts as balanced.
        val allBalanced = (taste.acidity == 0 && taste.sweetness == 0 && taste.bitterness == 0 &&
            taste.body == 0 && taste.balance == 0)
        // Both conditions are needed: a rating of 4 or 5 with any nonzero delta still runs the
        // full engine, as does a balanced shot rated 3 or lower.
        if (input.starRating >= 4 && allBalanced) {
            // These bullets use the caller's locale, while buildAnalysisNotes formats the same
            // snapshot with Locale.US.
            val bullets = listOf(
                "Snapshot: %.1fg in, %.1fg out, %.0fs, %.1f°C (ratio %.2f).".format(
                    input.locale, p.doseIn, p.yieldOut, p.shotTime, p.brewTemperature, ratio
                ),
                "User satisfaction high – keeping current recipe."
            )
            // Every parameter is reported as kept, with no grind guidance and no rationale.
            val rec = DialInRecommendation(
                summary = "Shot tastes balanced and highly rated – no changes needed.",
                adjustments = emptyList(),
                nextStepPriority = Priority.LOW,
                kept = DialInParameter.values().toList(),
                grindGuidance = null,
                rationales = emptyList()
            )
            // The praise bullets stand in the analysisNotes slot of the result.
            return Result(rec, ratio, roastBand, style, bullets)
        }

        // 1) Foundation guardrails
        val foundation = applyFoundationNudges(p, input.basketSizeGrams)

        // 2) Action library (p ≤ 3, atomic)
        val factors = ContextFactors(
            roastBand = roastBand,
            drinkType = input.drinkType,
            milkType = input.milkType,
            basketSize = input.basketSizeGrams
        )
        // Every candidate target is computed from the original shot, so moves in one plan never
        // compound on each other.
        val actionLibrary = buildActionLibrary(p, factors, taste, input.preInfusionPolicy)

        // 3) Beam search to find best-scoring plan (≤3 moves)
        val bestPlan = searchBestPlan(
            base = p,
            actions = actionLibrary,
            context = factors,
            taste = taste,
            preInfusionPolicy = input.preInfusionPolicy
        )

        // Merge with foundation (foundation acts as P0)
        val combinedAdjustments = foundation.adjustments + bestPlan.actions.map { a -> createAdjustmentPlaceholder(p, a) }

        // 4) Clamp / dedupe / contradiction guard; attach grind if needed
        val validated = validate(
            base = p,
            adjustmentsIn = combinedAdjustments,
            grindIn = bestPlan.grind ?: foundation.grind,
            yieldDeltaSign = foundation.yieldDeltaSign,
            taste = taste
        )

        // Keep-as-is = dimensions untouched by the final adjustments
        val touched = validated.adjustments.map { it.parameter }.toSet()
        // Foundation moves are part of validated.adjustments, so a parameter changed only by a
        // foundation nudge is not listed as kept.
        val keepAsIs = DialInParameter.values().filter { it !in touched }

        // 5) Build narrative bullets (WHAT/WHY). A beam move on a parameter that a foundation
        // move already set was dropped by validate, so it is not narrated either.
        val narrativePlan = OfflineNarrative.PlanSummary(
            steps = bestPlan.actions.filter { a -> foundation.adjustments.none { it.parameter == a.parameter } }.map { a ->
                OfflineNarrative.PlanSummary.PlanStep(
                    parameter = a.parameter,
                    direction = a.direction,
                    magnitude = a.magnitude,
                    targetValue = a.target,
                    formattedTarget = formatTargetForNarrative(p, a),
                    priorityLabel = when (a.priority) {
                        // Only beam actions reach this mapping, and buildActionLibrary gives them
                        // P1 or P2, so in practice the first and last labels are not produced
                        // here.
                        PlanPriority.FOUNDATION -> "Foundation"
                        PlanPriority.P1 -> "Priority 1"
                        PlanPriority.P2 -> "Priority 2"
                        PlanPriority.P3 -> "Priority 3"
                    }
                )
            },
            grindGuidance = validated.grind
        )
        // isExtreme is true exactly when at least one foundation nudge became an adjustment.
        val nctx = OfflineNarrative.NarrativeContext(
            roasterName = input.roasterName,
            productName = input.productName,
            roastBand = OfflineRecommendationKB.roastBandFor(input.roastLevel),
            drinkType = input.drinkType,
            milkType = input.milkType,
            parameters = input.parameters,
            ratio = ratio,
            tasteDeltas = input.tasteDeltas,
            isExtreme = foundation.adjustments.isNotEmpty(),
            locale = input.locale
        )
       // The narrative supplies both the summary and the why-lines, which are reused as rationales
       // and again in the analysis notes.
       val narrative = OfflineNarrative.make(nctx, narrativePlan)

        // The list is empty when no foundation nudge fired and no beam move beat the starting
        // score, which yields MEDIUM; any surviving adjustment yields HIGH.
        val rec = DialInRecommendation(
            summary = narrative.summary,
            adjustments = validated.adjustments,
            nextStepPriority = if (validated.adjustments.isEmpty()) Priority.MEDIUM else Priority.HIGH,
            kept = keepAsIs,
            grindGuidance = validated.grind,
            rationales = narrative.whyLines
        )

        // analysisNotes (engine calculations)
        val analysis = buildAnalysisNotes(p, ratio, factors, validated, foundation, narrative)
        return Result(rec, ratio, roastBand, style, analysis)
    }

    // ---------- Helpers: ratio, taste, foundation ----------

    private fun computeRatio(p: ShotParameters): Double =
        if (p.doseIn > 0.0) p.yieldOut / p.doseIn else 0.0

    /**
     * Missing dimensions fall back to 0, so partial feedback only penalises the dimensions
     * actually rated.
     */
    private fun buildTasteSnapshot(map: Map<TasteDimension, TasteDelta>): TasteSnapshot =
        TasteSnapshot(
            acidity = map[TasteDimension.ACIDITY]?.rawValue ?: 0,
            sweetness = map[TasteDimension.SWEETNESS]?.rawValue ?: 0,
            bitterness = map[TasteDimension.BITTERNESS]?.rawValue ?: 0,
            body = map[TasteDimension.BODY]?.rawValue ?: 0,
            balance = map[TasteDimension.BALANCE]?.rawValue ?: 0
        )

    /**
     * Converts at most the first two KB foundation nudges into adjustments labelled "Foundation",
     * with targets written in US format so clampAdjustmentTarget can parse them back.
     */
    private fun applyFoundationNudges(
        p: ShotParameters,
        basketSize: Double?
    ): FoundationResult {
        val nudges = OfflineRecommendationKB.foundationNudges(p, basketSize)
        // No nudges means no foundation moves, no grind hint and a yield sign of 0.
        if (nudges.isEmpty()) return FoundationResult(emptyList(), null, 0, emptyList())

        // Notes come from the same two nudges as the adjustments, but blank rationales are
        // dropped, so there can be fewer notes than adjustments.
        val notes = nudges.take(2).mapNotNull { it.rationale.ifBlank { null } }
        val adjustments = mutableListOf<ParameterAdjustment>()
        var yieldSign = 0

        // Nudges beyond the first two are ignored entirely, adjustments and notes alike.
        nudges.take(2).forEach { n ->
            when (n.parameter) {
                // Each branch formats numericTarget with its unit and leaves the target null when
                // the nudge carries no number.
                DialInParameter.BREW_TEMPERATURE ->
                    adjustments += ParameterAdjustment(
                        parameter = DialInParameter.BREW_TEMPERATURE,
                        direction = n.direction,
                        magnitude = n.magnitude,
                        targetValue = n.numericTarget?.let { "%.1f°C".format(Locale.US, it) },
                        priorityRank = "Foundation"
                    )
                DialInParameter.YIELD_OUT -> {
                    // Any direction other than INCREASE counts as -1; if both nudges move yield,
                    // the later one sets the sign.
                    yieldSign = if (n.direction == AdjustmentDirection.INCREASE) 1 else -1
                    adjustments += ParameterAdjustment(
                        parameter = DialInParameter.YIELD_OUT,
                        direction = n.direction,
                        magnitude = n.magnitude,
                        targetValue = n.numericTarget?.let { "%.1f g".format(Locale.US, it) },
                        priorityRank = "Foundation"
                    )
                }
                DialInParameter.DOSE_IN ->
                    adjustments += ParameterAdjustment(
                        parameter = DialInParameter.DOSE_IN,
                        direction = n.direction,
                        magnitude = n.magnitude,
                        targetValue = n.numericTarget?.let { "%.1f g".format(Locale.US, it) },
                        priorityRank = "Foundation"
                    )
                DialInParameter.PRE_INFUSION ->
                    adjustments += ParameterAdjustment(
                        parameter = DialInParameter.PRE_INFUSION,
                        direction = n.direction,
                        magnitude = n.magnitude,
                        targetValue = n.numericTarget?.let { "%.0f s".format(Locale.US, it) },
                        priorityRank = "Foundation"
                    )
                DialInParameter.SHOT_TIME ->
                    adjustments += ParameterAdjustment(
                        parameter = DialInParameter.SHOT_TIME,
                        direction = n.direction,
                        magnitude = n.magnitude,
                        targetValue = n.numericTarget?.let { "%.0f s".format(Locale.US, it) },
                        priorityRank = "Foundation"
                    )
            }
        }

        // grind is null here in every case; a foundation yield move gets its grind hint later in
        // validate through yieldSign.
        return FoundationResult(adjustments, null, yieldSign, notes)
    }

    // ---------- Action library + beam search ----------

    private fun buildActionLibrary(
        base: ShotParameters,
        context: ContextFactors,
        taste: TasteSnapshot,
        preInfusionPolicy: PreInfusionPolicy
    ): List<PlanAction> {
        // Holds at most eight candidates: up to four temperature moves, two yield moves and up to
        // two pre-infusion moves.
        val out = mutableListOf<PlanAction>()

        // Always include minor & moderate temperature nudges (cheap, effective)
        out += PlanAction(
            parameter = DialInParameter.BREW_TEMPERATURE,
            direction = AdjustmentDirection.INCREASE,
            magnitude = AdjustmentMagnitude.MINOR,
            target = OfflineRecommendationKB.clampTemp(base.brewTemperature + OfflineRecommendationKB.Steps.TEMP_SMALL),
            note = "Raise brew temperature slightly.",
            priority = PlanPriority.P1
        )
        out += PlanAction(
            parameter = DialInParameter.BREW_TEMPERATURE,
            direction = AdjustmentDirection.DECREASE,
            magnitude = AdjustmentMagnitude.MINOR,
            target = OfflineRecommendationKB.clampTemp(base.brewTemperature - OfflineRecommendationKB.Steps.TEMP_SMALL),
            note = "Lower brew temperature slightly.",
            priority = PlanPriority.P1
        )
        out += PlanAction(
            parameter = DialInParameter.BREW_TEMPERATURE,
            direction = AdjustmentDirection.INCREASE,
            magnitude = AdjustmentMagnitude.MODERATE,
            target = OfflineRecommendationKB.clampTemp(base.brewTemperature + OfflineRecommendationKB.Steps.TEMP_MEDIUM),
            note = "Increase brew temperature moderately.",
            priority = PlanPriority.P1
        )
        out += PlanAction(
            parameter = DialInParameter.BREW_TEMPERATURE,
            direction = AdjustmentDirection.DECREASE,
            magnitude = AdjustmentMagnitude.MODERATE,
            target = OfflineRecommendationKB.clampTemp(base.brewTemperature - OfflineRecommendationKB.Steps.TEMP_MEDIUM),
            note = "Decrease brew temperature moderately.",
            priority = PlanPriority.P1
        )

        // Near the clamp bounds a nudge can land on the wrong side of the current value (at 98 °C
        // every one clamps to 96), so only moves that go the way their direction says are kept.
        out.removeAll { a ->
            val t = a.target ?: return@removeAll false
            // Moves without a target are kept; only temperature moves are tested, because yield
            // and pre-infusion moves are appended after this filter runs.
            if (a.direction == AdjustmentDirection.INCREASE) t <= base.brewTemperature else t >= base.brewTemperature
        }

        // Yield (concentrate vs extend)
        val ratio = if (base.doseIn > 0) base.yieldOut / base.doseIn else 0.0
        // Same ratio and zero-dose fallback as computeRatio, recomputed here from base.
        val style = OfflineRecommendationKB.styleForRatio(ratio)

        // Step sizes come from the KB per ratio style and roast band; direction -1 asks for the
        // shortening step and +1 for the lengthening one.
        val shortenStep = OfflineRecommendationKB.roastAwareYieldStep(
            direction = -1,
            style = style,
            band = context.roastBand
        )
        val lengthenStep = OfflineRecommendationKB.roastAwareYieldStep(
            direction = +1,
            style = style,
            band = context.roastBand
        )

        // A step at or above YIELD_MEDIUM is labelled MODERATE, a smaller one MINOR; the shortened
        // yield is floored at 10 g before the KB clamp.
        out += PlanAction(
            parameter = DialInParameter.YIELD_OUT,
            direction = AdjustmentDirection.DECREASE,
            magnitude = if (shortenStep >= OfflineRecommendationKB.Steps.YIELD_MEDIUM) AdjustmentMagnitude.MODERATE else AdjustmentMagnitude.MINOR,
            target = OfflineRecommendationKB.clampYield(max(10.0, base.yieldOut - shortenStep)),
            note = "Shorten the shot to concentrate sweetness/body.",
            priority = PlanPriority.P1
        )
        // The lengthened yield has no floor of its own and relies on clampYield alone.
        out += PlanAction(
            parameter = DialInParameter.YIELD_OUT,
            direction = AdjustmentDirection.INCREASE,
            magnitude = if (lengthenStep >= OfflineRecommendationKB.Steps.YIELD_MEDIUM) AdjustmentMagnitude.MODERATE else AdjustmentMagnitude.MINOR,
            target = OfflineRecommendationKB.clampYield(base.yieldOut + lengthenStep),
            note = "Lengthen the shot for more extraction balance.",
            priority = PlanPriority.P1
        )

        // Pre-infusion (respect policy) – minor tweaks only
        if (preInfusionPolicy != PreInfusionPolicy.DISABLED) {
            // A null pre-infusion time is treated as none.
            val pi = base.preInfusionSeconds ?: 0.0
            // Zero seconds offers only the enable move; a positive value offers a longer and a
            // shorter option, e.g. 3 s gives 5 s and 1 s, and 1 s gives 3 s and 0 s before
            // clampPreInf.
            if (pi <= 0.0) {
                // Offer a gentle enable step if truly absent (not if user disabled)
                out += PlanAction(
                    parameter = DialInParameter.PRE_INFUSION,
                    direction = AdjustmentDirection.INCREASE,
                    magnitude = AdjustmentMagnitude.MINOR,
                    target = OfflineRecommendationKB.clampPreInf(max(0.0, Policy.PI_ENABLE_SECONDS)),
                    note = "Introduce a gentle pre-infusion to smooth flow.",
                    priority = PlanPriority.P2
                )
            } else {
                out += PlanAction(
                    parameter = DialInParameter.PRE_INFUSION,
                    direction = AdjustmentDirection.INCREASE,
                    magnitude = AdjustmentMagnitude.MINOR,
                    target = OfflineRecommendationKB.clampPreInf(pi + Policy.PI_STEP_SECONDS),
                    note = "Extend pre-infusion for additional softness.",
                    priority = PlanPriority.P2
                )
                // A target of 0 switches pre-infusion off when applied, since applyPlanAction sets
                // preInfusionUsed from seconds above 0.
                out += PlanAction(
                    parameter = DialInParameter.PRE_INFUSION,
                    direction = AdjustmentDirection.DECREASE,
                    magnitude = AdjustmentMagnitude.MINOR,
                    target = OfflineRecommendationKB.clampPreInf(max(0.0, pi - Policy.PI_STEP_SECONDS)),
                    note = "Trim pre-infusion to restore snap.",
                    priority = PlanPriority.P2
                )
            }
        }
        return out
    }

    /**
     * Scores the untouched shot, then in each round tries appending every library action to every
     * beam node, keeps the best BEAM_WIDTH, and remembers the highest-scoring node of any round.
     */
    private fun searchBestPlan(
        base: ShotParameters,
        actions: List<PlanAction>,
        context: ContextFactors,
        taste: TasteSnapshot,
        preInfusionPolicy: PreInfusionPolicy
    ): Plan {
        // The weights are the same for every call; only roast band and milk type vary.
        val flavorModel = FlavorModel.forContext(context.roastBand, context.milkType)
        // The taste snapshot is the same for every node, so its penalties shift all scores equally
        // and the ranking depends only on temperature distance, ratio distance and the milk bonus.
        val start = PlanNode(emptyList(), base, flavorModel.score(computeRatio(base), base.brewTemperature, base.preInfusionSeconds ?: 0.0, taste, context.drinkType))
        var beam = listOf(start)
        // best starts as the empty plan, so if no combination scores strictly higher the plan has
        // no actions and therefore no grind hint.
        var best = start

        repeat (Policy.MAX_DEPTH) {
            val expanded = mutableListOf<PlanNode>()
            for (node in beam) {
                for (a in actions) {
                    // Respect “p ≤ 3” and atomicity (avoid adding same parameter twice)
                    if (node.actions.any { it.parameter == a.parameter }) continue

                    // Guard: do not add mutually exclusive temp moves later in beam (e.g., +2 then later –2)
                    if (a.parameter == DialInParameter.BREW_TEMPERATURE) {
                        val prevTemp = node.actions.firstOrNull { it.parameter == DialInParameter.BREW_TEMPERATURE }
                        if (prevTemp != null && prevTemp.direction != a.direction) continue
                    }

                    // Respect pre-infusion policy at selection time
                    if (a.parameter == DialInParameter.PRE_INFUSION && preInfusionPolicy == PreInfusionPolicy.DISABLED) continue

                    // Targets are absolute and each parameter appears once per plan, so the order
                    // of moves does not change the resulting parameters.
                    val nextParams = applyPlanAction(node.parameters, a)
                    val nextScore = flavorModel.score(computeRatio(nextParams), nextParams.brewTemperature, nextParams.preInfusionSeconds ?: 0.0, taste, context.drinkType)
                    expanded += PlanNode(node.actions + a, nextParams, nextScore)
                }
            }
            // sortedByDescending is stable, so equal scores keep expansion order, which follows
            // beam order and then library order.
            beam = expanded.sortedByDescending { it.score }.take(Policy.BEAM_WIDTH)
            // Nodes that cannot be extended drop out of the next beam, but best keeps them if they
            // scored highest.
            val top = beam.firstOrNull()
            // The comparison is strict, so a later round's node with an equal score never replaces
            // the earlier, shorter plan.
            if (top != null && top.score > best.score) best = beam.first()
        }

        val plan = Plan()
        plan.actions += best.actions
        // Derive a simple grind guidance hint from chosen actions, measured against the shot as
        // pulled (best.parameters already hold the new yield).
        plan.grind = deriveGrindGuidance(
            picked = best.actions,
            parameters = base,
            taste = taste,
            context = context
        )
        // kept lists every parameter the plan does not move, including DOSE_IN and SHOT_TIME,
        // which the library never offers.
        plan.kept += DialInParameter.values().filter { dim -> plan.actions.none { it.parameter == dim } }
        // Rationale is the notes of the chosen actions in the order they were picked.
        plan.rationale += best.actions.mapNotNull { it.note }
        return plan
    }

    /** Applies a single plan action to the shot parameters, clamping to safe ranges. */
    private fun applyPlanAction(p: ShotParameters, a: PlanAction): ShotParameters =
        when (a.parameter) {
            // A missing target keeps the current value, still passed through the KB clamp; DOSE_IN
            // and SHOT_TIME moves fall to the else branch and change nothing.
            DialInParameter.BREW_TEMPERATURE ->
                p.copy(brewTemperature = OfflineRecommendationKB.clampTemp(a.target ?: p.brewTemperature))
            DialInParameter.YIELD_OUT ->
                p.copy(yieldOut = OfflineRecommendationKB.clampYield(a.target ?: p.yieldOut))
            DialInParameter.PRE_INFUSION -> {
                // Seconds are floored at 0, and preInfusionUsed follows them, so a target of 0
                // also turns the flag off.
                val seconds = (a.target ?: p.preInfusionSeconds ?: 0.0).coerceAtLeast(0.0)
                p.copy(preInfusionUsed = seconds > 0.0, preInfusionSeconds = seconds)
            }
            else -> p
        }

    /**
     * Higher is better; every term in score is a penalty except the milk bonus, so with
     * forContext's weights a score never exceeds 0.8.
     */
    private data class FlavorModel(
        val wAcidity: Double,
        val wSweetness: Double,
        val wBitterness: Double,
        val wBody: Double,
        val wBalance: Double,
        val roast: OfflineRecommendationKB.RoastBand,
        val milk: MilkType?
    ) {
        fun score(ratio: Double, temp: Double, preInf: Double, taste: TasteSnapshot, drink: DrinkType): Double {
            // Baseline alignment to roast-appropriate targets:
            val targetTemp = OfflineRecommendationKB.targetTempFor(roast)
            // A null milk type is looked up as OTHER, and a missing table entry gives 0.
            val targetTempBias = if (drink.requiresMilk) (
                OfflineRecommendationKB.milkTable[milk ?: MilkType.OTHER]?.tempBiasC ?: 0.0
            ) else 0.0

            val targetRatio = OfflineRecommendationKB.targetRatioFor(roast)
            val ratioBias = if (drink.requiresMilk) (
                OfflineRecommendationKB.milkTable[milk ?: MilkType.OTHER]?.ratioBias ?: 0.0
            ) else 0.0

            val tempDist = abs(temp - targetTemp)
            val ratioDist = abs(ratio - targetRatio)

            var s = 0.0
            // E.g. a temperature 2 °C off target and a ratio 0.25 off cost 0.75 × 2 + 2.0 × 0.25 =
            // 2.0.
            s -= (0.75 * tempDist)           // keep temp reasonable
            s -= (2.0 * ratioDist)           // ratio distance weighs more than temperature

            // Tilt weights by roast style
            val wAcidity = wAcidity * (if (roast == OfflineRecommendationKB.RoastBand.LIGHT || roast == OfflineRecommendationKB.RoastBand.MEDIUM_LIGHT) 1.2 else 1.0)
            // Light and medium-light roasts raise the acidity weight from 1.4 to 1.68; dark and
            // medium-dark raise bitterness from 1.6 to 1.92. These locals shadow the constructor
            // fields.
            val wBitterness = wBitterness * (if (roast == OfflineRecommendationKB.RoastBand.DARK || roast == OfflineRecommendationKB.RoastBand.MEDIUM_DARK) 1.2 else 1.0)

            // “Feel” penalties
            s -= wAcidity   * abs(taste.acidity.toDouble())
            // E.g. acidity +2 on a light roast costs 1.68 × 2 = 3.36, exactly as much as acidity
            // -2.
            s -= wSweetness * abs(taste.sweetness.toDouble())
            s -= wBitterness* abs(taste.bitterness.toDouble())
            s -= wBody      * abs(taste.body.toDouble())
            // A balance of -2 costs 0.6 × 2 = 1.2; any positive balance costs nothing.
            s -= wBalance   * max(0.0, -taste.balance.toDouble()) // penalize negative balance only

            // Milk freebies
            if (drink.requiresMilk && taste.acidity > 0 && preInf > 0.0) s += 0.8
            // The +0.8 bonus needs a milk drink, positive acidity and pre-infusion above 0, so in
            // that case it rewards plans that turn on or keep pre-infusion.
            return s
        }
        companion object {
            /**
             * Roast and milk only feed the target lookups and weight tilts inside score.
             */
            fun forContext(roast: OfflineRecommendationKB.RoastBand, milk: MilkType?): FlavorModel =
                FlavorModel(
                    wAcidity = 1.4, wSweetness = 1.0, wBitterness = 1.6,
                    wBody = 0.8, wBalance = 0.6,
                    roast = roast, milk = milk
                )
        }
    }

    // ---------- Grind derivation & guards ----------

    private fun deriveGrindGuidance(
        picked: List<PlanAction>,
        parameters: ShotParameters,
        taste: TasteSnapshot,
        context: ContextFactors
    ): GrindGuidance? {
        // Without a chosen yield move there is no grind hint, whatever the timing or taste.
        val yieldChange = picked.firstOrNull { it.parameter == DialInParameter.YIELD_OUT } ?: return null
        val base = parameters
        // Ratio change is measured on the original dose, e.g. 18 g moving from 36 g to 40 g gives
        // 2.22 − 2.00 = 0.22.
        val ratioChange = if (base.doseIn > 0)
            ((yieldChange.target ?: base.yieldOut) / base.doseIn) - (base.yieldOut / base.doseIn)
        else 0.0

        // Flow time excludes pre-infusion and cannot go negative, e.g. 28 s with 4 s pre-infusion
        // is 24 s.
        val flowTime = max(0.0, base.shotTime - (base.preInfusionSeconds ?: 0.0))
        // Branches are tried in order, so timing outranks ratio change and both outrank taste; 24
        // s of flow with the 0.22 change above gives COARSER for lengthening.
        return when {
            flowTime <= Policy.TIME_SHORT_MAX -> GrindGuidance(GrindDirection.FINER, GrindIntensity.SLIGHT, "Fast flow – tighten the grind slightly.")
            flowTime >= Policy.TIME_LONG_MIN -> GrindGuidance(GrindDirection.COARSER, GrindIntensity.SLIGHT, "Slow flow – open the grind slightly.")
            abs(ratioChange) >= 0.15 -> if (ratioChange > 0) GrindGuidance(GrindDirection.COARSER, GrindIntensity.SLIGHT, "Lengthening the shot – go a touch coarser to keep timing steady.")
                                        else GrindGuidance(GrindDirection.FINER, GrindIntensity.SLIGHT, "Shorter shot – tighten the grind to maintain structure.")
            // Acidity is checked before bitterness, so a shot reporting both gets FINER.
            taste.acidity > 0 -> GrindGuidance(GrindDirection.FINER, GrindIntensity.SLIGHT, "Extra acidity reported – a finer grind adds extraction energy.")
            taste.bitterness > 0 -> GrindGuidance(GrindDirection.COARSER, GrindIntensity.SLIGHT, "Bitterness reported – slow the extraction with a slightly coarser grind.")
            else -> null
        }
    }

    /**
     * Walks the merged list with foundation adjustments first, so when a foundation nudge and a
     * beam move touch the same parameter the foundation one survives.
     */
    private fun validate(
        base: ShotParameters,
        adjustmentsIn: List<ParameterAdjustment>,
        grindIn: GrindGuidance?,
        yieldDeltaSign: Int,
        taste: TasteSnapshot
    ): ValidatedPlan {
        val report = mutableListOf<String>()
        val validated = mutableListOf<ParameterAdjustment>()

        var tempDirection: AdjustmentDirection? = null
        val seen = mutableSetOf<DialInParameter>()
        for (adj in adjustmentsIn) {
            // Contradiction guard: keep only temperature moves in the first direction seen
            if (adj.parameter == DialInParameter.BREW_TEMPERATURE) {
                // The first temperature move fixes the allowed direction; an opposite one is
                // dropped with a contradiction note before the duplicate check and is never
                // reported as a duplicate.
                if (tempDirection == null) {
                    tempDirection = adj.direction
                } else if (tempDirection != adj.direction) {
                    report += "Dropped contradictory temperature move."
                    continue
                }
            }
            // Any second adjustment for an already kept parameter is dropped, including a
            // same-direction temperature move.
            if (adj.parameter in seen) {
                report += "Dropped duplicate for ${adj.parameter}."
                continue
            }
            seen += adj.parameter

            // Clamp using KB safe ranges (fail-safe)
            val clamped = clampAdjustmentTarget(base, adj)
            // Clamping runs after filtering, so dropped moves are never parsed.
            validated += clamped
        }

        // Grind guidance sanity: if yield changed and there was no grind guidance, follow the yield direction
        val g = grindIn ?: if (yieldDeltaSign != 0) {
            // yieldDeltaSign comes only from foundation yield nudges; a beam-only yield move gets
            // its hint from deriveGrindGuidance or none at all.
            GrindGuidance(
                suggest = if (yieldDeltaSign > 0) GrindDirection.COARSER else GrindDirection.FINER,
                intensity = GrindIntensity.SLIGHT,
                note = "Adjust grind slightly to support the new yield."
            )
        } else null

        // Attach a priority label by position
        val prioritized = validated.mapIndexed { idx, adj ->
            adj.copy(priorityRank = "Priority ${idx + 1}")
        }
        // Relabelling replaces every priorityRank, "Foundation" included, so foundation moves come
        // out as "Priority 1", "Priority 2" and so on, ahead of beam moves.
        return ValidatedPlan(prioritized, g, report)
    }

    // ---------- Placeholder adjustments built from plan actions ----------

    // Builds a ParameterAdjustment from a plan action with a formatted target.
    private fun createAdjustmentPlaceholder(base: ShotParameters, action: PlanAction): ParameterAdjustment {
        // Only temperature, yield and pre-infusion get a target string; DOSE_IN and SHOT_TIME get
        // null.
        val targetStr = when (action.parameter) {
            DialInParameter.BREW_TEMPERATURE -> action.target?.let { "%.1f°C".format(Locale.US, it) }
            // Yield targets carry the resulting ratio against the original dose, e.g. 40 g on 18 g
            // reads "40.0 g (→≈1:2.22)".
            DialInParameter.YIELD_OUT -> action.target?.let {
                val ratio = if (base.doseIn > 0) it / base.doseIn else 0.0
                "%.1f g (→≈1:%.2f)".format(Locale.US, it, ratio)
            }
            DialInParameter.PRE_INFUSION -> action.target?.let { "%.0f s".format(Locale.US, it) }
            else -> null
        }
        val priority = when (action.priority) {
            PlanPriority.FOUNDATION -> "Foundation"
            PlanPriority.P1 -> "Priority 1"
            PlanPriority.P2 -> "Priority 2"
            PlanPriority.P3 -> "Priority 3"
        }
        // The priority label set here is temporary; validate overwrites it by position.
        return ParameterAdjustment(
            parameter = action.parameter,
            direction = action.direction,
            magnitude = action.magnitude,
            targetValue = targetStr,
            priorityRank = priority
        )
    }

    /** Keep narrative precise without floating noise. */
    private fun formatTargetForNarrative(base: ShotParameters, action: PlanAction): String? =
        when (action.parameter) {
            // These formats match createAdjustmentPlaceholder so narrative and adjustment text
            // agree; as an exhaustive when expression, a new DialInParameter value needs a branch
            // here.
            DialInParameter.BREW_TEMPERATURE -> action.target?.let { "%.1f°C".format(Locale.US, it) }
            DialInParameter.YIELD_OUT -> action.target?.let {
                val ratio = if (base.doseIn > 0) it / base.doseIn else 0.0
                "%.1f g (→≈1:%.2f)".format(Locale.US, it, ratio)
            }
            DialInParameter.DOSE_IN -> action.target?.let { "%.1f g".format(Locale.US, it) }
            DialInParameter.PRE_INFUSION -> action.target?.let { "%.0f s".format(Locale.US, it) }
            DialInParameter.SHOT_TIME -> action.target?.let { "%.0f s".format(Locale.US, it) }
        }

    /** Use KB to clamp numeric targets in placeholder adjustments (fail-safe bounds). */
    private fun clampAdjustmentTarget(base: ShotParameters, adj: ParameterAdjustment): ParameterAdjustment {
        val rawTarget = adj.targetValue ?: return adj
        // Reads back what the formatters wrote: text before the last space, keeping digits, dots
        // and minus signs. "40.0 g (→≈1:2.22)" yields 40.0; "93.0°C" has no space, so the whole
        // string is filtered to 93.0. Unparsable text returns the adjustment unchanged.
        val numeric = rawTarget.substringBeforeLast(' ').filter { it.isDigit() || it == '.' || it == '-' }.toDoubleOrNull()
            ?: return adj

        // Also exhaustive over DialInParameter; dose and shot time are only reformatted, not
        // clamped.
        val clamped = when (adj.parameter) {
            DialInParameter.BREW_TEMPERATURE -> {
                val t = OfflineRecommendationKB.clampTemp(numeric)
                "%.1f°C".format(Locale.US, t)
            }
            DialInParameter.YIELD_OUT -> {
                val y = OfflineRecommendationKB.clampYield(numeric)
                // Ratio is recomputed after clamping so the displayed ratio matches the clamped
                // yield.
                val ratio = if (base.doseIn > 0) y / base.doseIn else 0.0
                "%.1f g (→≈1:%.2f)".format(Locale.US, y, ratio)
            }
            DialInParameter.DOSE_IN -> "%.1f g".format(Locale.US, numeric)
            DialInParameter.PRE_INFUSION -> {
                // Pre-infusion is clamped, then rounded to whole seconds before formatting.
                val s = OfflineRecommendationKB.clampPreInf(numeric)
                "%.0f s".format(Locale.US, s.roundToInt().toDouble())
            }
            DialInParameter.SHOT_TIME -> "%.0f s".format(Locale.US, numeric)
        }
        return adj.copy(targetValue = clamped)
    }

   /** Developer-oriented analysis bullets (no UI rendering). */
    private fun buildAnalysisNotes(
        p: ShotParameters,
        ratio: Double,
        context: ContextFactors,
        validated: ValidatedPlan,
        foundation: FoundationResult,
        narrative: OfflineNarrative.NarrativeResult
    ): List<String> {
        // Notes run in a fixed order: snapshot, foundation notes, why-lines, then the validation
        // report.
        val out = mutableListOf<String>()
        out += "Snapshot: %.1fg in, %.1fg out, %.0fs, %.1f°C (ratio %.2f).".format(
            Locale.US, p.doseIn, p.yieldOut, p.shotTime, p.brewTemperature, ratio
        )
        // Foundation notes appear only when at least one foundation adjustment was made, and may
        // be fewer than those adjustments.
        if (foundation.adjustments.isNotEmpty()) {
            out += "Foundation guardrails applied to rein in extremes."
            out += foundation.notes
        }
        if (narrative.whyLines.isNotEmpty()) {
            // Reuse the same WHY lines we show to the user
            narrative.whyLines.forEach { out += "Why: $it" }
        }
        // Adds one line for each adjustment validate dropped, if any.
        if (validated.report.isNotEmpty()) out += validated.report
        return out
    }
}
