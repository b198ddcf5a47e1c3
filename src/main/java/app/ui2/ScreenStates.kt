package app.ui2

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import app.account.ChipItem
import app.account.RowsController
import app.actions.BillingTask
import app.actions.CatalogueTask
import app.browse.LibraryModel
import app.browse.RailController
import app.player.ProfileState2
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.CatalogueBrowse
import tv.dorvonor.core.net.Home
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.RowPage
import tv.dorvonor.core.ui.Dorvonor

// The screen states the browse screens keep in the navigation store (store.obtain), one per route.

/** The home's top section: the continue-watching rail (loading from the start) and the plans banner. */
internal class HomeRowsState(navigator: ProfileState2) {
    val rail = RailController(navigator.repository, navigator.profile.id)
    val plans = PlansBanner(navigator)

    init {
        navigator.scope.launch { rail.load() }
    }
}

/** Whether the home offers the plans: once the subscription is read (BillingTask 0), when it doesn't cover the account. */
class PlansBanner(navigator: ProfileState2) {
    val showBanner = mutableStateOf(false)

    init {
        val session = navigator.services.session
        navigator.scope.launch {
            runCatching { navigator.repository.io { BillingTask(session, 0).invoke() } }
                .onSuccess { showBanner.value = !session.sub.value }
        }
    }
}

/** Movies or shows: the kind's categories (its catalogue screen's rows) and a page of each. */
class KindScreenState(navigator: ProfileState2, kind: String) {
    val model = KindModel(navigator, kind)
    val listState = LazyListState(0, 0)
    val focusedItem = mutableStateOf<Item?>(null)
}

class KindModel(private val navigator: ProfileState2, private val kind: String) {
    private val repository = navigator.repository
    private val profileId = navigator.profile.id
    private val browse = CatalogueBrowse(repository.account.dorvonor.http)
    val scope = navigator.scope
    val categories = mutableStateOf<List<ChipItem>>(emptyList())
    val featured = mutableStateOf<List<Item>>(emptyList())
    val pages = HashMap<String, RowsController>()
    /** Why the kind's catalogue screen couldn't be read; the screen shows it with a retry ([load]). */
    val failure = mutableStateOf<Throwable?>(null)

    init {
        load()
    }

    fun load() {
        failure.value = null
        scope.launch {
            runCatching { repository.io { CatalogueTask(navigator.client, kind, profileId, 0)() as Home } }
                .onSuccess { screen ->
                    categories.value = screen.rows.map { ChipItem(it.id, it.title) }
                    featured.value = screen.rows.firstOrNull()?.items.orEmpty()
                }
                .onFailure { failure.value = it }
        }
    }

    suspend fun loadPage(category: String, page: Int): RowPage =
        repository.io { browse.row(category, null, profileId, Dorvonor.lang(), page) }
}

/** The library: its model and where the list stands. */
class LibraryScreenState(navigator: ProfileState2) {
    val model = LibraryModel(navigator.scope, navigator.repository, navigator.profile.id, navigator.client)
    val listState = LazyListState(0, 0)
}

/** One row as a page of its own, paged. */
class CollectionScreenState(navigator: ProfileState2, id: String) {
    val model = CollectionModel(navigator, id)
    val listState = LazyListState(0, 0)
}

class CollectionModel(navigator: ProfileState2, id: String) {
    private val browse = CatalogueBrowse(navigator.repository.account.dorvonor.http)
    val paging = RowsController(navigator.scope, { page ->
        navigator.repository.io { browse.row(id, null, navigator.profile.id, Dorvonor.lang(), page) }
    })
}
