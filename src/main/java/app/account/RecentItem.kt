/*
 * Pairs watch progress with a title that may be null, printed as Recent.
 */
package app.account

import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.Title

internal data class RecentItem(
    val progress: Progress,
    val title: Title?,
) {
    override fun toString() = "Recent(progress=$progress, title=$title)"
}
