package app.player

import androidx.compose.runtime.staticCompositionLocalOf

/** The open profile's session under the names the screens read it by (see app.navigation.LocalNavigator). */
val LocalAppGraph = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
val LocalAppContainer = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
val LocalConfigHolder = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
