/*
 * Renders one lazy-list row from a RecentItem. It builds a subtitle from an optional season and
 * episode label and a time-left label joined by a middle dot, and passes it to ProgressCard with
 * the watched fraction. The select action is remembered per onSelect and item, so it is rebuilt
 * only when either changes.
 */
package app.screens

import app.browse.ActionTask
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.player.ProfileState2
import app.account.RecentItem
import app.account.UiText
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Progress
import tv.dorvonor.tv.R

/** Item content for a progress entry: a subtitle from episode and remaining time, plus the watched fraction. */
class ProgressItemContent(
    private val items: List<RecentItem>,
    private val onSelect: ProfileState2,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pi: RecentItem = items[index]
        val p: Progress = pi.progress
        val season: Int? = p.season
        val episode: Int? = p.episode
        val isSeries: Boolean = p.type == "series"
        // The episode label needs type "series", season of at least 0 and episode of at least 1.
        val ep: UiText? = if (isSeries && season != null && episode != null && season >= 0 && episode > 0) UiText(
            R.string.d_me_episode, listOf(season, episode)
        ) else null
        val position: Double = p.position
        val duration: Double = p.duration
        val remline: UiText = if (duration <= 0.0 || position <= 0.0) UiText(R.string.d_me_continue) else {
            // Minutes left round down and never drop below 1: 5400 s at 1800 gives 60, shown as
            // "1h"; 4000 s left gives 66, shown as "1h 6m"; a position past the end gives 1.
            val remMin: Int = maxOf(1, (maxOf(0.0, duration - minOf(position, duration)) / 60).toInt())
            if (remMin < 60) UiText(R.string.d_me_minutes_left, listOf(remMin))
            else {
                val h: Int = remMin / 60
                val m: Int = remMin % 60
                val timeTxt: String = if (m > 0) "${h}h ${m}m" else "${h}h"
                UiText(R.string.d_me_time_left, listOf(timeTxt))
            }
        }
        val lines: List<UiText> = listOfNotNull(ep, remline)
        val text: String = lines.map { resolveText(it) }.joinToString(" \u00b7 ")
        val item: Item = pi.title.item
        // The fraction is null when duration is zero or less; 1800 of 5400 gives about 0.33.
        ProgressCard(
            item,
            text,
            if (p.duration > 0.0) (p.position / p.duration).toFloat() else null,
            remember(onSelect, pi) { ActionTask(1, onSelect, pi) },
        )
    }

}
