/*
 * Binds one shot to the delete callback, giving a no-argument handler for that shot.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueShot

private class ShotDeleteAction(
    private val onDeleteShot: (ContinueShot) -> Unit,
    private val shot: ContinueShot,
) : () -> Unit {
    override fun invoke() {
        onDeleteShot(shot)
    }
}
