/*
 * Pairs a season number with that season's list of episodes.
 */
package tv.dorvonor.core.net

data class Season(val season: Int, val episodes: List<Episode>)
