/*
 * Turns a NarrativeContext and a PlanSummary into German coaching text for dialing in a shot, and
 * returns one flowing paragraph plus a list of bullet lines. make builds the paragraph in a fixed
 * order: an optional out-of-range warning, praise of the coffee and milk, a diagnosis of the
 * primary taste issue, a description of the first plan step, and a matching payoff sentence. It
 * then drops blank pieces and collapses whitespace. Bullets are built from every plan step, and
 * fallbackWhy is consulted only when that list comes back empty. The object keeps no mutable
 * state; only the compiled whitespace regex is shared between calls.
 */
package com.talberel.domain.offline

import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AdjustmentMagnitude
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.DrinkType
import com.talberel.domain.enums.GrindDirection
import com.talberel.domain.enums.GrindIntensity
import com.talberel.domain.enums.MilkType
import com.talberel.domain.model.GrindGuidance
import com.talberel.domain.offline.OfflineNarrative.NarrativeContext
import com.talberel.domain.offline.OfflineNarrative.NarrativeResult
import com.talberel.domain.offline.OfflineNarrative.PlanSummary
import com.talberel.domain.offline.OfflineNarrative.PrimaryTasteIssue
import com.talberel.domain.offline.OfflineRecommendationKB.RoastBand

internal object OfflineNarrativeGerman {
    /**
     * Segments are appended in reading order, so changing the order of the calls below changes the
     * order of sentences in the result.
     */
    fun make(
        context: NarrativeContext,
        plan: PlanSummary
    ): NarrativeResult {
        val paragraphs = mutableListOf<String>()

        // The warning sentence is added only when isExtreme is true, and it always comes before
        // the praise.
        if (context.isExtreme) {
            paragraphs += "Wir liegen etwas außerhalb typischer Espresso-Bereiche – lass uns zuerst die Grundlagen stabilisieren."
        }

        paragraphs += buildPraise(context)
        paragraphs += buildDiagnosis(context)
        paragraphs += buildPlan(context, plan)
        paragraphs += buildPayoff(context.primaryIssue)

        // Blank segments are removed before joining so that they add no extra separators. The
        // regex then squeezes any whitespace runs inside segments, and trim strips the ends. For
        // example, the segments "A.", "" and "B. " become "A. B.".
        val paragraph = paragraphs
            .filter { it.isNotBlank() }
            .joinToString(separator = " ")
            .replace(whitespaceRegex, " ")
            .trim()

        // buildBullets yields one line per step, so it is empty only when the plan has no steps;
        // in that case fallbackWhy is called with the same plan and issue.
        val bullets = buildBullets(plan).ifEmpty { fallbackWhy(plan, context.primaryIssue) }
        return NarrativeResult(paragraph, bullets)
    }

    private fun buildPraise(context: NarrativeContext): String {
        val roast = germanRoastAdjective(context.roastBand)
        // A blank product or roaster name counts as missing. The fallback order is product, then
        // roaster, then "Kaffee", which follows the article and roast adjective.
        val subject = context.productName?.takeIf { it.isNotBlank() }
            ?: context.roasterName?.takeIf { it.isNotBlank() }
            ?: "Kaffee"
        // The roast adjective is already inflected to follow "Der". For example, MEDIUM with no
        // names and ESPRESSO gives "Der mittel geröstete Kaffee passt gut zum Espresso."
        val base = "Der $roast $subject passt gut zum ${germanDrinkName(context.drinkType)}."
        // The milk sentence is added only when the drink requires milk and a milk type is set, so
        // a milk type on a plain espresso is ignored.
        val milkLine = context.milkType
            ?.takeIf { context.drinkType.requiresMilk }
            ?.let { germanMilkDescription(it) }

        return if (milkLine != null) {
            "$base $milkLine"
        } else {
            base
        }
    }

    private fun buildDiagnosis(context: NarrativeContext): String {
        // Only over- and under-extraction add a roast-specific second sentence; every other issue
        // uses a single fixed line.
        return when (context.primaryIssue) {
            PrimaryTasteIssue.OVER_EXTRACTED ->
                "Die Bitterkeit weist auf eine leichte Überextraktion hin. " +
                    germanRoastBitternessContext(context.roastBand)
            PrimaryTasteIssue.UNDER_EXTRACTED ->
                "Die ausgeprägte Säure signalisiert Unterextraktion. " +
                    germanRoastAcidityContext(context.roastBand)
            PrimaryTasteIssue.LACKS_SWEETNESS ->
                "Dir fehlt Süße in der Tasse – mit etwas mehr Extraktion holen wir das Beste heraus."
            PrimaryTasteIssue.THIN_BODY ->
                "Der Körper wirkt schlank. Wir bauen mehr Fülle auf."
            PrimaryTasteIssue.UNBALANCED ->
                "Die Balance stimmt noch nicht ganz. Kleine Anpassungen sorgen für Harmonie."
            PrimaryTasteIssue.WELL_BALANCED ->
                "Die Extraktion passt bereits gut, wir feilen nur noch an den Details."
        }
    }

    private fun buildPlan(context: NarrativeContext, plan: PlanSummary): String {
        // With no steps, the plan text is just this fixed message, and the ratio, physics and
        // grind lines are skipped entirely.
        if (plan.steps.isEmpty()) {
            return "Aktuell sind keine Änderungen nötig – halte diesen Bezug fest und optimiere weiter bei der Puckpräparation."
        }

        // Only the first step is spoken in the paragraph; every step still gets its own bullet.
        val first = plan.steps.first()
        val action = describeGermanAction(first)
        // The target is appended only when it is non-blank. For example, YIELD_OUT INCREASE with
        // target "36 g" and a null magnitude reads "Zieh den Shot etwas länger auf etwa 36 g und
        // bleib dabei behutsam."
        val targetSuffix = first.formattedTarget
            ?.takeIf { it.isNotBlank() }
            ?.let { " auf etwa $it" }
            .orEmpty()
        val magnitudeHint = germanIntensity(first.magnitude)

        // The ratio line needs a positive dose and a finite, non-NaN ratio. The number is
        // formatted with context.locale, so a ratio of 2.0 under a German locale prints as "2,00",
        // giving "Verhältnis von 2,00 : 1."
        val ratioLine = if (context.parameters.doseIn > 0 && !context.ratio.isInfinite() && !context.ratio.isNaN()) {
            val ratio = "%.2f".format(context.locale, context.ratio)
            "Du liegst aktuell bei einem Verhältnis von $ratio : 1."
        } else {
            null
        }

        // The grind line appears only when guidance exists and suggests a direction; a NONE
        // suggestion is filtered out here before describeGermanGrind runs.
        val grindLine = plan.grindGuidance
            ?.takeIf { it.suggest != GrindDirection.NONE }
            ?.let { describeGermanGrind(it) }

        // For PrimaryLever.NONE this is an empty string, not null, so listOfNotNull keeps it. The
        // double space it leaves is removed by the whitespace collapse in make.
        val physicsLine = germanPhysics(plan.primaryLever)

        // The sentence order is action with target and intensity, then ratio, then physics, then
        // grind.
        return listOfNotNull(
            action + targetSuffix + " " + magnitudeHint + ".",
            ratioLine,
            physicsLine,
            grindLine
        ).joinToString(" ")
    }

    /**
     * Each issue has one closing sentence that matches the diagnosis chosen in buildDiagnosis.
     */
    private fun buildPayoff(issue: PrimaryTasteIssue): String {
        return when (issue) {
            PrimaryTasteIssue.OVER_EXTRACTED ->
                "So verschwinden die harschen Spitzen und der Shot schmeckt klarer und süßer."
            PrimaryTasteIssue.UNDER_EXTRACTED ->
                "Damit erhält der Shot mehr Extraktionstiefe, wodurch Süße und Balance zunehmen."
            PrimaryTasteIssue.LACKS_SWEETNESS ->
                "Das bringt mehr natürliche Süße und rundet den Geschmack ab."
            PrimaryTasteIssue.THIN_BODY ->
                "Du bekommst einen volleren Körper und die Textur wird cremiger."
            PrimaryTasteIssue.UNBALANCED ->
                "Das Ergebnis ist ein harmonischer Shot, bei dem die Aromen besser ineinandergreifen."
            PrimaryTasteIssue.WELL_BALANCED ->
                "Damit bleibt die Balance erhalten und du holst das Maximum aus der Bohne."
        }
    }

    private fun buildBullets(plan: PlanSummary): List<String> {
        // Bullets follow plan.steps order, one per step.
        return plan.steps.map { step ->
            val action = describeBulletAction(step)
            val target = step.formattedTarget
                ?.takeIf { it.isNotBlank() }
                ?.let { "→ Ziel $it" }
            // The physics sentence depends only on the plan's primary lever, so it is the same
            // text on every bullet. It is omitted when the lever is NONE.
            val physics = plan.primaryLever.takeIf { it != PlanSummary.PrimaryLever.NONE }
                ?.let(::germanPhysics)
            // For example, DOSE_IN INCREASE MINOR with target "18 g" and lever NONE gives "Dosis
            // erhöhen leicht → Ziel 18 g".
            listOfNotNull(action, target, physics)
                .joinToString(" ")
                .replace(whitespaceRegex, " ")
                .trim()
        }
    }

    /**
     * The nested when expressions are exhaustive over both enums, so adding a parameter or
     * direction value will not compile until a phrase is added here.
     */
    private fun describeGermanAction(step: PlanSummary.PlanStep): String {
        return when (step.parameter) {
            DialInParameter.YIELD_OUT -> when (step.direction) {
                AdjustmentDirection.INCREASE -> "Zieh den Shot etwas länger"
                AdjustmentDirection.DECREASE -> "Verkürze den Shot leicht"
                AdjustmentDirection.MAINTAIN -> "Halte die aktuelle Ausbeute"
            }
            DialInParameter.BREW_TEMPERATURE -> when (step.direction) {
                AdjustmentDirection.INCREASE -> "Heb die Brühtemperatur vorsichtig an"
                AdjustmentDirection.DECREASE -> "Senke die Brühtemperatur behutsam"
                AdjustmentDirection.MAINTAIN -> "Halte die aktuelle Brühtemperatur"
            }
            DialInParameter.PRE_INFUSION -> when (step.direction) {
                AdjustmentDirection.INCREASE -> "Verlängere die Preinfusion"
                AdjustmentDirection.DECREASE -> "Verkürze die Preinfusion"
                AdjustmentDirection.MAINTAIN -> "Belass die Preinfusion auf dem aktuellen Wert"
            }
            DialInParameter.DOSE_IN -> when (step.direction) {
                AdjustmentDirection.INCREASE -> "Erhöhe die Dosis leicht"
                AdjustmentDirection.DECREASE -> "Reduziere die Dosis minimal"
                AdjustmentDirection.MAINTAIN -> "Halte die Dosis konstant"
            }
            DialInParameter.SHOT_TIME -> when (step.direction) {
                AdjustmentDirection.INCREASE -> "Zieh die Zeit etwas in die Länge"
                AdjustmentDirection.DECREASE -> "Verkürze die Zeit ein wenig"
                AdjustmentDirection.MAINTAIN -> "Behalte die Bezugszeit bei"
            }
        }
    }

    /**
     * A null magnitude is worded the same as MINOR.
     */
    private fun germanIntensity(magnitude: AdjustmentMagnitude?): String {
        return when (magnitude) {
            AdjustmentMagnitude.SIGNIFICANT -> "und setze die Änderung deutlich um"
            AdjustmentMagnitude.MODERATE -> "und führe die Anpassung moderat aus"
            AdjustmentMagnitude.MINOR, null -> "und bleib dabei behutsam"
        }
    }

    /**
     * For NONE the early return gives an empty string from the whole function, not only from the
     * when.
     */
    private fun describeGermanGrind(guidance: GrindGuidance): String {
        val action = when (guidance.suggest) {
            GrindDirection.FINER -> "Stell den Mahlgrad etwas feiner"
            GrindDirection.COARSER -> "Öffne den Mahlgrad leicht"
            GrindDirection.NONE -> return ""
        }
        val intensity = when (guidance.intensity) {
            GrindIntensity.SLIGHT -> "nur einen Hauch"
            GrindIntensity.MODERATE -> "mit mittlerer Stärke"
            GrindIntensity.MATERIAL -> "spürbar"
        }
        // For example, FINER with SLIGHT gives "Stell den Mahlgrad etwas feiner, nur einen Hauch,
        // damit die Bezugszeit stabil bleibt."
        return "$action, $intensity, damit die Bezugszeit stabil bleibt."
    }

    /**
     * NONE maps to an empty string. buildBullets filters NONE out before calling, while buildPlan
     * relies on the later whitespace cleanup.
     */
    private fun germanPhysics(lever: PlanSummary.PrimaryLever): String {
        return when (lever) {
            PlanSummary.PrimaryLever.TEMP_UP ->
                "Mehr Brühtemperatur löst zusätzliche Süße und Körper aus dem Puck."
            PlanSummary.PrimaryLever.TEMP_DOWN ->
                "Etwas weniger Hitze schützt feine Aromen und reduziert Bitterkeit."
            PlanSummary.PrimaryLever.YIELD_UP ->
                "Ein längerer Shot betont Süße und macht den Espresso schlanker."
            PlanSummary.PrimaryLever.YIELD_DOWN ->
                "Ein kürzerer Shot bündelt Körper und zähmt bittere Spitzen."
            PlanSummary.PrimaryLever.PRE_INFUSION_UP ->
                "Mehr Preinfusion sorgt für gleichmäßigere Extraktion und sanfteren Druckaufbau."
            PlanSummary.PrimaryLever.PRE_INFUSION_DOWN ->
                "Weniger Preinfusion hält den Shot straffer und erhält Spannung im Puck."
            PlanSummary.PrimaryLever.NONE -> ""
        }
    }

    /**
     * A bullet's action is built from parameter noun, then infinitive verb, then an optional
     * adverb.
     */
    private fun describeBulletAction(step: PlanSummary.PlanStep): String {
        val parameter = when (step.parameter) {
            DialInParameter.YIELD_OUT -> "Ausbeute"
            DialInParameter.BREW_TEMPERATURE -> "Brühtemperatur"
            DialInParameter.PRE_INFUSION -> "Preinfusion"
            DialInParameter.DOSE_IN -> "Dosis"
            DialInParameter.SHOT_TIME -> "Bezugszeit"
        }
        val direction = when (step.direction) {
            AdjustmentDirection.INCREASE -> "erhöhen"
            AdjustmentDirection.DECREASE -> "senken"
            AdjustmentDirection.MAINTAIN -> "halten"
        }
        // A null magnitude becomes an empty string that the takeIf below drops, so MAINTAIN on
        // YIELD_OUT reads "Ausbeute halten".
        val magnitude = when (step.magnitude) {
            null -> ""
            AdjustmentMagnitude.SIGNIFICANT -> "deutlich"
            AdjustmentMagnitude.MODERATE -> "moderat"
            AdjustmentMagnitude.MINOR -> "leicht"
        }
        return listOfNotNull(parameter, direction, magnitude.takeIf { it.isNotBlank() })
            .joinToString(" ")
            .replace(whitespaceRegex, " ")
            .trim()
    }

    /**
     * Returns at most one generic goal line, keyed by the taste issue, and nothing when the plan
     * has no steps.
     */
    private fun fallbackWhy(plan: PlanSummary, issue: PrimaryTasteIssue): List<String> {
        if (plan.steps.isEmpty()) {
            return emptyList()
        }

        val generic = when (issue) {
            PrimaryTasteIssue.OVER_EXTRACTED -> "Überextraktion reduzieren."
            PrimaryTasteIssue.UNDER_EXTRACTED -> "Mehr Extraktionstiefe schaffen."
            PrimaryTasteIssue.LACKS_SWEETNESS -> "Süße hervorholen."
            PrimaryTasteIssue.THIN_BODY -> "Mehr Körper erzeugen."
            PrimaryTasteIssue.UNBALANCED -> "Balance verbessern."
            PrimaryTasteIssue.WELL_BALANCED -> "Feinabstimmung erhalten."
        }

        return listOf(generic)
    }

    /**
     * The adjectives are inflected for the masculine nominative after "Der" in buildPraise;
     * MEDIUM_DARK is worded as "kräftig" rather than as a mid-dark term.
     */
    private fun germanRoastAdjective(roast: RoastBand): String {
        return when (roast) {
            RoastBand.LIGHT -> "hell geröstete"
            RoastBand.MEDIUM_LIGHT -> "mittel-hell geröstete"
            RoastBand.MEDIUM -> "mittel geröstete"
            RoastBand.MEDIUM_DARK -> "kräftig geröstete"
            RoastBand.DARK -> "dunkel geröstete"
        }
    }

    /**
     * PURE_COFFEE is rendered as "Filterkaffee"; the other names are kept as the common drink
     * names.
     */
    private fun germanDrinkName(drink: DrinkType): String {
        return when (drink) {
            DrinkType.ESPRESSO -> "Espresso"
            DrinkType.RISTRETTO -> "Ristretto"
            DrinkType.LUNGO -> "Lungo"
            DrinkType.PURE_COFFEE -> "Filterkaffee"
            DrinkType.CAPPUCCINO -> "Cappuccino"
            DrinkType.FLAT_WHITE -> "Flat White"
            DrinkType.ESPRESSO_MACCHIATO -> "Espresso Macchiato"
            DrinkType.LATTE_MACCHIATO -> "Latte Macchiato"
            DrinkType.AMERICANO -> "Americano"
            DrinkType.CAFE_LATTE -> "Café Latte"
        }
    }

    private fun germanMilkDescription(milk: MilkType): String {
        return when (milk) {
            MilkType.COW ->
                "Die Kuhmilch sorgt für zusätzliche Süße und cremige Textur."
            MilkType.LACTOSE_FREE_COW ->
                "Laktosefreie Milch bringt Süße und behält die cremige Textur."
            MilkType.OAT ->
                "Hafermilch macht den Espresso samtig und verstärkt die Süße."
            MilkType.SOY ->
                "Sojamilch liefert Proteine für stabilen Milchschaum."
            MilkType.ALMOND ->
                "Mandelmilch ergänzt den Shot mit einer feinen Nussnote."
            MilkType.COCONUT ->
                "Kokosmilch sorgt für Fülle und sanfte Süße."
            MilkType.RICE ->
                "Reismilch liefert leichte Süße und lässt die Säure klar wirken."
            MilkType.OTHER ->
                "Deine Milch ergänzt den Shot auf ihre eigene Art."
        }
    }

    /**
     * LIGHT and MEDIUM_LIGHT share one sentence, and MEDIUM_DARK and DARK share another, so only
     * three texts exist for five bands.
     */
    private fun germanRoastBitternessContext(roast: RoastBand): String {
        return when (roast) {
            RoastBand.LIGHT, RoastBand.MEDIUM_LIGHT ->
                "Helle Röstungen reagieren sensibel: übermäßige Bitterkeit zeigt, dass wir die Extraktion zügeln sollten."
            RoastBand.MEDIUM ->
                "Mittlere Röstungen werden bitter, wenn wir über die optimale Extraktion hinausgehen."
            RoastBand.MEDIUM_DARK, RoastBand.DARK ->
                "Dunklere Röstungen brauchen ein straffes Profil, sonst dominieren Röstaromen."
        }
    }

    /**
     * Unlike the bitterness texts, LIGHT and MEDIUM_LIGHT get separate sentences here, and only
     * the two darkest bands share one.
     */
    private fun germanRoastAcidityContext(roast: RoastBand): String {
        return when (roast) {
            RoastBand.LIGHT ->
                "Helle Röstungen benötigen ausreichend Extraktion, um Süße und Körper zu entfalten."
            RoastBand.MEDIUM_LIGHT ->
                "Bei mittel-hellen Röstungen glätten wir die Säure mit etwas mehr Extraktion."
            RoastBand.MEDIUM ->
                "Mittlere Röstungen belohnen uns mit Balance, wenn wir die Extraktion leicht anheben."
            RoastBand.MEDIUM_DARK, RoastBand.DARK ->
                "Auch dunklere Röstungen profitieren von ausreichender Extraktion, um Säure und Süße auszubalancieren."
        }
    }

    /**
     * The regex matches any run of whitespace. It is compiled once and reused by make,
     * buildBullets and describeBulletAction to squeeze runs to a single space.
     */
    private val whitespaceRegex = "\\s+".toRegex()
}
