package app.theme

import androidx.compose.runtime.staticCompositionLocalOf

/** The kind of screen the app is drawn on. */
enum class FormFactor { TV, TABLET }

/** What the widgets read about the screen through [LocalDeviceProfile]. */
class DeviceProfile(val formFactor: FormFactor)

val LocalDeviceProfile = staticCompositionLocalOf { DeviceProfile(FormFactor.TV) }
