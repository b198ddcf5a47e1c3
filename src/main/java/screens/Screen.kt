package screens

import app.player.ScreenContent2

/** Screens that take over the shared content slot (ProviderHolder.provider). */
enum class Screen : ScreenContent2 { PLAYER }
