package app.player

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The open profile's session under the names the screens read it by (see app.navigation.LocalNavigator). */
val LocalAppGraph = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
val LocalAppContainer = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
/** The local whose first-commit form is ConfigHolder.config (its default, ValueProvider 17, throws). */
@Suppress("UNCHECKED_CAST")
val LocalConfigHolder: ProvidableCompositionLocal<ProfileState2>
    get() = ConfigHolder.config as ProvidableCompositionLocal<ProfileState2>
