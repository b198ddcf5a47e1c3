/*
 * Playback event that carries a single URL string as a data class.
 */
package app.account

internal data class Leaving(val url: String) : PlaybackEvent
