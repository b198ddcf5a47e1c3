package app.player

import app.model.InvalidLink
import app.model.Kind
import app.model.Plans
import app.model.Route
import app.model.Title
import app.net.StreamClient
import app.prefs.StreamPreferencesStore
import app.util.HandlerRegistry
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Profile

class ProfileState2(
    val client: StreamClient,
    val repository: StreamRepository,
    val store: StreamPreferencesStore,
    val profile: Profile,
    val profiles: List<Profile>,
    val scope: CoroutineScope,
) {
    val cache = LinkedHashMap<String, Any>()
    val handlers = HandlerRegistry(2)

    /** Opens the routes that deep links name (ActionSuspendLambda 6); a link naming no known screen opens nothing. */
    val linkHandler = LinkHandler()

    inner class LinkHandler {
        fun handle(link: Route) {
            if (link != InvalidLink) store.open(link)
        }
    }

    fun openItem(item: Item) = store.open(Title(item.type, item.id))

    fun openTitle(title: tv.dorvonor.core.net.Title) = openItem(title.item)

    fun openKind(kind: String, row: String?) = store.open(Kind(kind, row))

    fun openPlans() = store.open(Plans())

    /** Back: the previous route; false when home is the only one left. */
    fun navigateBack(): Boolean = store.back()
}
