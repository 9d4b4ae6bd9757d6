/*
 * Binds one shot to the toggle callback, which receives only the shot's id, not the shot.
 */
package com.talberel.ui.screens.continueanalysis

import com.talberel.data.repository.ContinueShot

internal class ShotToggleAction(
    private val onToggleShot: (String) -> Unit,
    private val shot: ContinueShot,
) : () -> Unit {
    override fun invoke() {
        onToggleShot(shot.id)
    }
}
