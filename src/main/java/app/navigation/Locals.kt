package app.navigation

import androidx.compose.runtime.staticCompositionLocalOf
import app.player.ProfileState2

/**
 * The open profile's session ([ProfileState2]) as the screens read it. The screens name it by
 * several locals (these and LocalAppGraph, LocalAppContainer, LocalConfigHolder in app.player,
 * app.core.LocalServices, app.services.LocalAppServices, profile.LocalProfileState,
 * app.config.LocalConfig); [ProvideProfile] provides the one object behind all of them.
 */
val LocalNavigator = staticCompositionLocalOf<ProfileState2> { error("no open profile") }
