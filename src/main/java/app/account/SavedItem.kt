/*
 * Pairs a saved entry with an optional title and names it by a non-empty title name, else by
 * saved.name.
 */
package app.account

import tv.dorvonor.core.net.Saved
import tv.dorvonor.core.net.Title

data class SavedItem(val saved: Saved, val title: Title?) {
    fun displayName(): String = title?.item?.name?.takeIf { it.isNotEmpty() } ?: saved.name

    override fun toString(): String = "Item(saved=$saved, title=$title)"
}
