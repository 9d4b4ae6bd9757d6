package com.talberel.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Semantic color palette.
 */
data class TalbeRelPalette(
    val accent: Color,
    val accentMuted: Color,
    val coffeePrimary: Color,
    val selectionHighlight: Color,
    val infoHighlight: Color,
    val success: Color,
    val warning: Color,
    val successAction: Color,
    val destructive: Color,
    val buttonText: Color,
    val divider: Color,
    val cardBackground: Color,
    val sectionBackground: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val icon: Color,
    val iconMuted: Color,
    val starFilled: Color,
    val starEmpty: Color,
)
