/*
 * Tutor modes SIMPLE and DETAILED, each holding a string resource id for its title.
 */
package com.talberel.ui.screens.tutor

import androidx.annotation.StringRes
import com.talberel.R

enum class TutorMode(@param:StringRes val titleRes: Int) {
    SIMPLE(R.string.tutor_mode_simple),
    DETAILED(R.string.tutor_mode_detailed),
}
