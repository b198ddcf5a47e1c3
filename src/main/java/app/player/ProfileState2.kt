package app.player

import app.model.InvalidLink
import app.model.Kind
import app.model.Plans
import app.model.Search
import app.actions.PlayerLauncher
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import play.PlayTarget
import app.model.Route
import app.model.Settings
import app.model.UpdateCard
import app.actions.BillingTask
import app.util2.Services
import kotlinx.coroutines.launch
import app.net.StreamClient
import app.prefs.StreamPreferencesStore
import app.util.HandlerRegistry
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Profile
import app.browse.CatalogHandler
import app.model.CatalogEntry
import tv.dorvonor.core.ui.Dorvonor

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

    /** Opens [item]'s title (RoomItemAction 1). */
    fun openItem(item: Item) = app.screens.RoomItemAction(this, 1)(item)

    fun openTitle(title: tv.dorvonor.core.net.Title) = openItem(title.item)

    fun openKind(kind: String, row: String?) = store.open(Kind(kind, row))

    fun openPlans() = store.open(Plans())

    /** The activity's services; ProfileHost hands them over. */
    lateinit var services: Services

    /** Manage billing: the update-card screen. */
    fun openManage() = store.open(UpdateCard)

    fun openSettings() = store.open(Settings)

    /** The account's session is gone: back to the sign-in (the account's signedOut). */
    fun openSignIn() = repository.account.signedOut()

    /** The account's billing changed: the session records whether it is covered now (BillingTask mode 0). */
    fun refreshAccount() {
        scope.launch { runCatching { withContext(services.session.dispatcher) { BillingTask(services.session, 0).invoke() } } }
    }

    /** Back: the previous route; false when home is the only one left. */
    fun navigateBack(): Boolean = store.back()

    /** The activity's player launcher and room controller, handed in by ProfileHost. */
    val launcherRef = mutableStateOf<Any?>(null)
    var roomStore: Any? = null

    /** What was last played in each room, by room id. */
    val sources = HashMap<String, PlayTarget>()

    /** Plays [target] with this profile (its progress is saved), noting it for its room. */
    fun watch(target: PlayTarget) {
        target.roomId?.let { sources[it] = target }
        (launcherRef.value as PlayerLauncher).play(target)
    }

    fun openSearch() = store.open(Search(""))

    /** Redeems an invite token through the room controller (MultiTask 24) and opens its room; false when the token leads nowhere. */
    suspend fun openInvite(token: String): Boolean {
        val roomId = withContext(Dispatchers.IO) { runCatching { app.ui.MultiTask(24, roomStore, token).invoke() as String }.getOrNull() } ?: return false
        app.screens.RoomItemAction(this, 0)(roomId)
        return true
    }

    /** The catalogue pages' handlers, one per page visit (CatalogPage). */
    val catalogPages = HashMap<CatalogEntry, CatalogHandler>()

    /** Reads [item]'s title ahead into [cache] (the item the home's focus rests on), once. */
    fun preload(item: Item) {
        val key = item.type + ":" + item.id
        if (cache.containsKey(key)) return
        scope.launch {
            runCatching { repository.io { client.dorvonor.catalogue.title(item.type, item.id, profile.id, Dorvonor.lang()) } }
                .onSuccess { cache[key] = it }
        }
    }
}
