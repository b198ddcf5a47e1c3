package app.core

import androidx.compose.runtime.staticCompositionLocalOf
import app.player.ProfileState2

/** The open profile's session under the name these screens read it by (see app.navigation.LocalNavigator). */
val LocalServices = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
