package app.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Whether the splash is on screen; SplashScreen reports when it is shown and hidden. */
class SplashGate {
    var shown by mutableStateOf(false)
        private set

    fun onShown() {
        shown = true
    }

    fun onHidden() {
        shown = false
    }
}
