package com.talberel.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Semantic spacing tokens.
 */
data class TalbeRelSpacing(
    val default: Dp = 16.dp,
    val medium: Dp = 12.dp,
    val snug: Dp = 10.dp,
    val tight: Dp = 8.dp,
    val extraTight: Dp = 4.dp,
    val wide: Dp = 24.dp,
    val section: Dp = 20.dp,
    val card: Dp = 16.dp,
)
