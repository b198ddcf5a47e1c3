package tv.dorvonor.core.play

/** The up next card shown by the player: countdown, episode code and name. */
data class UpNextCard(val countdownSec: Int, val code: String, val name: String)
