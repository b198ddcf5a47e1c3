package app.player

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent

/** The activity's volume-key guard (DorvonorActivity.volumeKeyGuard). */
val LocalVolumeKeyGuard = staticCompositionLocalOf<VolumeKeySettings?> { null }

/** While [settings] is ready, every key except the volume and mute keys is consumed here. */
fun Modifier.guardVolumeKeys(settings: VolumeKeySettings): Modifier =
    onPreviewKeyEvent { settings.ready && it.nativeKeyEvent.keyCode !in VolumeKeySettings.keyCodes }
