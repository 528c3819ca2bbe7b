package app.util

import android.view.View
import android.view.Window

/**
 * Switches a window to full screen for a media screen and back again.
 */
object WindowStateHelper {

    /**
     * Returns the window's current system UI flags and hides the status and navigation bars.
     * Pass the returned value to restoreWindowState when the screen closes.
     */
    @Suppress("DEPRECATION")
    fun saveWindowState(window: Window): Int {
        val decorView = window.decorView
        val savedState = decorView.systemUiVisibility
        decorView.systemUiVisibility = savedState or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        return savedState
    }

    /**
     * Sets the system UI flags saved by saveWindowState back on the window.
     */
    @Suppress("DEPRECATION")
    fun restoreWindowState(window: Window, savedState: Int) {
        window.decorView.systemUiVisibility = savedState
    }
}
