/*
 * One selectable episode: its season, number and title, and whether it is current.
 */
package tv.dorvonor.core.play

data class EpisodeChoice(val season: Int, val episode: Int, val title: String, val current: Boolean)
