/*
 * Android entry activity that colours the status bar with the palette background and turns off
 * light-status-bar appearance. It then hands a PlatformBridge bound to this activity to the shared
 * MainView.
 */
package ru.torlevel.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import designsystem.foundation.AppPalette
import unnamed.MainView
import unnamed.PlatformBridge

class MainActivity : AppCompatActivity() {
    private lateinit var bridge: PlatformBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = AppPalette.background.toArgb()
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
        // The bridge must be assigned before setContent, because MainView reads it and the
        // lateinit field would throw if it were unset.
        bridge = PlatformBridge(this)

        setContent {
            MainView(bridge)
        }
    }
}
