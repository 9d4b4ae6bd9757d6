/*
 * Binds one shot to the resume callback, giving a no-argument handler that passes that shot on.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueShot

private class ShotResumeAction(
    private val onResumeShot: (ContinueShot) -> Unit,
    private val shot: ContinueShot,
) : () -> Unit {
    override fun invoke() {
        onResumeShot(shot)
    }
}
