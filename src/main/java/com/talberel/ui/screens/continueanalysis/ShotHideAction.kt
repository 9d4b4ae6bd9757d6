/*
 * Binds one shot to the hide callback, yielding a no-argument handler for it.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueShot

private class ShotHideAction(
    private val onHideShot: (ContinueShot) -> Unit,
    private val shot: ContinueShot,
) : () -> Unit {
    override fun invoke() {
        onHideShot(shot)
    }
}
