/*
 * Immutable playback choices; only audio lacks a default and may be null.
 */
package tv.dorvonor.core.play

data class Preferences(val audio: String?, val quality: String = "1080p", val mode: String = "auto")
