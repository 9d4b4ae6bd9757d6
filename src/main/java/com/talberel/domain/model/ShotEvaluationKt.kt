/*
 * Builds the default taste choices: one BALANCED entry for each taste dimension, in enum order.
 */
@file:JvmName("ShotEvaluationKt")

package com.talberel.domain.model

import com.talberel.domain.enums.TasteDelta
import com.talberel.domain.enums.TasteDimension

internal fun defaultBalancedChoices(): List<TasteChoice> =
    TasteDimension.values().map { TasteChoice(it, TasteDelta.BALANCED) }
