/*
 * Load result carrying a loaded PersonPage, printed as Ready.
 */
package app.account

import tv.dorvonor.core.net.PersonPage

internal data class ReadyResult(val person: PersonPage) : LoadResult {
    override fun toString() = "Ready(person=$person)"
}
