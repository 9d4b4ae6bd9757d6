/*
 * Defines the five flavour axes that TutorImpact deltas refer to, each pairing a string resource
 * id for its label with an outlined Material icon.
 */
package com.talberel.ui.screens.tutor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cake
import androidx.compose.material.icons.outlined.CenterFocusStrong
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.ui.graphics.vector.ImageVector

import com.talberel.R

/**
 * Flavour dimensions tracked by the Interactive Tutor.
 *
 * Each one has a short user-facing label and an associated icon.
 */
enum class TutorDimension(
    val titleRes: Int,
    val icon: ImageVector
) {
    /**
     * Catalogue items list their impacts in this declaration order. ACIDITY reuses WaterDrop, the
     * same icon TutorCatalog gives the preinfusion tweak.
     */
    ACIDITY(R.string.tutor_dim_acidity, Icons.Outlined.WaterDrop),
    SWEETNESS(R.string.tutor_dim_sweetness, Icons.Outlined.Cake),
    BITTERNESS(R.string.tutor_dim_bitterness, Icons.Outlined.Science),
    BODY(R.string.tutor_dim_body, Icons.Outlined.FitnessCenter),
    BALANCE(R.string.tutor_dim_balance, Icons.Outlined.CenterFocusStrong),
}
