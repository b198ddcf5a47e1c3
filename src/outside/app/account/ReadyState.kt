/*
 * Title load state once the title has arrived, carrying that title.
 */
package app.account

import tv.dorvonor.core.net.Title

internal data class ReadyState(
    val title: Title
) : TitleLoadState {
    override fun toString(): String = "Ready(title=$title)"
}
