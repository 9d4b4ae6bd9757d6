/*
 * Shows the espresso tutor screen as a navigation destination: back pops one entry, and clearing
 * pops to the Startup route.
 */
package com.talberel.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talberel.ui.screens.tutor.EspressoTutorScreen

/**
 * Needs only the nav controller; the tutor screen gets no repository or shared state from here.
 */
internal class EspressoTutorDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        EspressoTutorScreen(
            onBack = { navController.popBackStack() },
            onClearNavigation = {
                // Return to the startup screen, keeping it on the stack.
                navController.popBackStack(TalbeRelDestination.Startup.route, inclusive = false)
            },
        )
    }
}
