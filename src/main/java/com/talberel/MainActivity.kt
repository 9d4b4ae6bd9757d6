/*
 * Launches the app's only activity, turning on edge-to-edge drawing and then handing the whole
 * window to the Compose root TalbeRelApp.
 */
package com.talberel

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.talberel.ui.TalbeRelApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { TalbeRelApp() }
    }
}
