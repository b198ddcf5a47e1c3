package app.ui

import androidx.compose.ui.input.key.KeyEvent
import app.player.VolumeKeySettings

/**
 * Kind picks the branch. Because target is mutable, the no-argument constructor's kind 2 with a
 * null target does nothing until target is assigned.
 * The kinds over key masks, focus and layout internals and types no file defines stay out
 * (src/outside/app/ui/KeyEventHandler.kt, see the README); here they give null.
 */
class KeyEventHandler(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? = when (kind) {
        5 -> {
            val nativeKeyEvent = (value as KeyEvent).nativeKeyEvent
            val volumeKeySettings = target as VolumeKeySettings
            // True only when the settings are ready and the key is not in keyCodes.
            volumeKeySettings.ready && nativeKeyEvent.keyCode !in VolumeKeySettings.keyCodes
        }
        else -> null
    }
}
