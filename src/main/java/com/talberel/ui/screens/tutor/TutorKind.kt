/*
 * Classifies tutor entries as TWEAK or ROAST through TutorItem.kind.
 */
package com.talberel.ui.screens.tutor

enum class TutorKind {
    TWEAK,
    ROAST,
}
