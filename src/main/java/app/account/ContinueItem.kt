/*
 * Pairs watch progress with its title to build an episode label.
 */
package app.account

import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.Title

data class ContinueItem(val progress: Progress, val title: Title) {

    /**
     * Series only: season 2 episode 5 gives S2 E5, a missing or negative season gives E5, and a
     * missing or zero episode gives null.
     */
    fun formatEpisode(): String? {
        if (progress.type != "series") return null
        val s = progress.season
        val e = progress.episode
        return when {
            s != null && s >= 0 && e != null && e > 0 -> "S$s E$e"
            e != null && e > 0 -> "E$e"
            else -> null
        }
    }
}
