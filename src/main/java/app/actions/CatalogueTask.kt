/*
 * Runs one catalogue lookup picked by mode, each passing the current Dorvonor.lang() value: 0 a
 * screen from the stream API, 1 a search, any other mode a row.
 */
package app.actions

import app.net.StreamClient as CatalogueHost
import tv.dorvonor.core.ui.Dorvonor

class CatalogueTask(
    val host: CatalogueHost,
    val kind: String,
    val query: String,
    val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val store = host.api
                // Only the exact kind "movie" maps to "movies"; any other kind, empty included,
                // asks for "series".
                val which = if (kind == "movie") "movies" else "series"
                val gate = Dorvonor.lang()
                return store.screen(which, query, gate)
            }
            1 -> {
                val holder = host.dorvonor.catalogue
                val gate = Dorvonor.lang()
                return holder.search(kind, query, gate)
            }
            else -> {
                val holder = host.dorvonor.catalogue
                val gate = Dorvonor.lang()
                return holder.row(kind, query, gate, 0)
            }
        }
    }
}
