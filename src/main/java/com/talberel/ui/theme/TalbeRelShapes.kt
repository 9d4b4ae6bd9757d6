package com.talberel.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Semantic shape tokens.
 */
data class TalbeRelShapes(
    val small: RoundedCornerShape = RoundedCornerShape(6.dp),
    val medium: RoundedCornerShape = RoundedCornerShape(12.dp),
    val large: RoundedCornerShape = RoundedCornerShape(18.dp),
    val card: RoundedCornerShape = RoundedCornerShape(12.dp),
)
