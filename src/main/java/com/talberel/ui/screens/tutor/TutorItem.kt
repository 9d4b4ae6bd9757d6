/*
 * Holds one tutor entry as immutable data; its title, subtitle, summary and details are Android
 * string resource ids, not text.
 */
package com.talberel.ui.screens.tutor

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class TutorItem(
    val id: String,
    val kind: TutorKind,
    val icon: ImageVector,
    @param:StringRes val titleRes: Int,
    @param:StringRes val subtitleRes: Int,
    @param:StringRes val summaryRes: Int,
    @param:StringRes val detailsRes: Int,
    val impacts: List<TutorImpact>,
    val proTips: List<Int>
)
