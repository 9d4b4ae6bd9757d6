/*
 * Keeps shared composable lambdas as vals of one object, so each is built once and every reference
 * hands out the same instance. The label lambda takes a RowScope receiver, which fits row-based
 * content slots such as a Material button's, and reads its text from a string resource. The sample
 * lambda feeds AiSummaryScreen canned data. Both adjustments are minor decreases: yield goes from
 * 36.0 to the 34.0g target (2g less) and brew temperature from 93.5 to 92.0°C (1.5 degrees less).
 * Targets are preformatted strings with units, while the current values are plain doubles.
 */
package com.talberel.ui.screens.aisummary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talberel.R
import com.talberel.domain.enums.AdjustmentDirection
import com.talberel.domain.enums.AdjustmentMagnitude
import com.talberel.domain.enums.DialInParameter
import com.talberel.domain.enums.GrindDirection
import com.talberel.domain.enums.GrindIntensity
import com.talberel.domain.enums.Priority
import com.talberel.domain.model.DialInRecommendation
import com.talberel.domain.model.GrindGuidance
import com.talberel.domain.model.ParameterAdjustment
import com.talberel.domain.model.ShotParameters
import com.talberel.ui.components.ShotFlowStepState

// Composable lambdas shared as singletons
internal object AiSummaryScreenSingletons {
    /**
     * The label is resolved through stringResource when the lambda runs, so it can only be invoked
     * inside composition. Because it is stored once in a val, every caller passes the identical
     * lambda rather than allocating a new one on each recomposition. In the sample data, steps one
     * to four are marked filled and step five is enabled, and dose and pre-infusion are listed as
     * kept even though preInfusionUsed is false.
     */
    internal val applySelectedLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ai_summary_apply_selected))
    }

    /**
     * Renders AiSummaryScreen with fixed sample data. Every callback is an empty lambda, so step
     * taps, save, cancel and apply do nothing here. Current settings use an 18.0 dose and 36.0
     * yield, a 1:2 ratio. Adjustment priorities are plain display strings, while nextStepPriority
     * uses the Priority enum.
     */
    internal val sampleScreen: @Composable () -> Unit = {
        AiSummaryScreen(
            recommendation = DialInRecommendation(
                summary = "Your medium-roasted House Blend espresso is in a good spot. We'll shorten the shot slightly toward 34g to calm the bitterness. Expect more sweetness and balance afterwards.",
                adjustments = listOf(
                    ParameterAdjustment(
                        parameter = DialInParameter.YIELD_OUT,
                        direction = AdjustmentDirection.DECREASE,
                        magnitude = AdjustmentMagnitude.MINOR,
                        targetValue = "34.0g",
                        priorityRank = "Priority 1"
                    ),
                    ParameterAdjustment(
                        parameter = DialInParameter.BREW_TEMPERATURE,
                        direction = AdjustmentDirection.DECREASE,
                        magnitude = AdjustmentMagnitude.MINOR,
                        targetValue = "92.0°C",
                        priorityRank = "Priority 2"
                    )
                ),
                nextStepPriority = Priority.HIGH,
                grindGuidance = GrindGuidance(
                    suggest = GrindDirection.COARSER,
                    intensity = GrindIntensity.SLIGHT,
                    note = "Open the grinder slightly to keep the extraction time steady."
                ),
                kept = listOf(
                    DialInParameter.DOSE_IN,
                    DialInParameter.PRE_INFUSION
                ),
                rationales = listOf(
                    "Shorter yield concentrates sweetness and reins in bitterness.",
                    "Lower brew temperature protects delicate flavors."
                )
            ),
            currentParams = ShotParameters(
                brewTemperature = 93.5,
                doseIn = 18.0,
                yieldOut = 36.0,
                shotTime = 30.0,
                preInfusionUsed = false,
                grindSettingText = "4.0"
            ),
            flowState = ShotFlowStepState(
                step1Filled = true,
                step2Filled = true,
                step3Filled = true,
                step4Filled = true,
                step5Enabled = true
            ),
            onStepTap = {},
            onSaveFinish = {},
            onCancelFlow = {},
            onApplySelected = {}
        )
    }

}
