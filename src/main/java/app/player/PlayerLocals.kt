package app.player

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The player's composition local that YouTubePlayerLoader reads (nothing provides a value for it). */
object PlayerLocals {
    @JvmField
    val local: ProvidableCompositionLocal<Any?> = staticCompositionLocalOf { null }
}
