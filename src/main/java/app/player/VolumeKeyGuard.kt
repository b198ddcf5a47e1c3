package app.player

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.ui.KeyEventHandler

/** The activity's volume-key guard (DorvonorActivity.volumeKeyGuard). */
val LocalVolumeKeyGuard = staticCompositionLocalOf<VolumeKeySettings?> { null }

/** While [settings] is ready, every key except the volume and mute keys is consumed here (KeyEventHandler 5). */
fun Modifier.guardVolumeKeys(settings: VolumeKeySettings): Modifier =
    onPreviewKeyEvent(KeyEventHandler(5, settings) as (KeyEvent) -> Boolean)
