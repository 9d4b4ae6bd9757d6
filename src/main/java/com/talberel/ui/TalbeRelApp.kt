/*
 * Creates the database and the repository that wraps it, then passes that repository and a
 * navigation controller to the app's navigation host.
 */
package com.talberel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController

import com.talberel.data.db.AppDatabase
import com.talberel.data.repository.TalbeRelRepositoryImpl
import com.talberel.ui.navigation.TalbeRelNavHost

@Composable
fun TalbeRelApp() {
    val context = LocalContext.current
    // remember keeps one instance across recompositions, so the database is not rebuilt each time
    // this function recomposes.
    val database = remember { AppDatabase.build(context) }
    val repository = remember { TalbeRelRepositoryImpl(context, database) }
    val navController = rememberNavController()

    TalbeRelNavHost(navController = navController, repository = repository)
}
