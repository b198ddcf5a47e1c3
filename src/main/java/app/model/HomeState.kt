package app.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.account.ItemListState
import app.account.RowPageLoader
import app.browse.RowPager
import app.player.ProfileState2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.ui.Dorvonor

/**
 * The open profile's home catalogue (CatalogPage's catalog): its rows, the featured titles the hero
 * shows (the first row's), where the load stands, and each row's further pages ([pager]). The titles
 * it can resume are the rail's (app.browse.RailController).
 */
class HomeState(private val services: ProfileState2) {
    val profile get() = services.profile
    private val repository = services.repository
    val rows = mutableStateListOf<Row>()
    val heroItems = mutableStateOf<List<Item>>(emptyList())
    val state = mutableStateOf<CatalogState>(CatalogState.Loading)
    val pager = RowPager(repository, profile.id)

    // How many rows were asked for; more are asked for as the list nears its end (moreRows).
    private var asked = ROWS
    private var loadingRows = false

    /** Loads the rows; a failure while rows are shown keeps them. */
    suspend fun load() {
        if (loadingRows) return
        loadingRows = true
        val lang = Dorvonor.lang()
        try {
            val home = repository.io { repository.account.dorvonor.catalogue.home(profile.id, lang, asked) }
            pager.region = home.region
            rows.clear()
            rows.addAll(home.rows)
            heroItems.value = home.rows.firstOrNull()?.items.orEmpty()
            state.value = CatalogState.Loaded
        } catch (e: CancellationException) {
            // Leaving the home stops the wait; it loads again when shown.
            throw e
        } catch (e: Exception) {
            if (rows.isEmpty()) state.value = CatalogState.Error(e)
        } finally {
            loadingRows = false
        }
    }

    fun retry() {
        state.value = CatalogState.Loading
        services.scope.launch { load() }
    }

    /** Asks for more rows when the last answer filled what was asked. */
    fun moreRows() {
        if (loadingRows || state.value != CatalogState.Loaded || rows.size < asked) return
        asked += ROWS
        services.scope.launch { load() }
    }

    /** The row's items: its own, then the pages loaded after them. */
    fun items(row: Row): List<Item> = pager.pages[row.id]?.items ?: row.items

    /** Loads the row's next page (RowPageLoader), once at a time, while the catalogue has more. */
    fun loadMore(row: Row) {
        val current = pager.pages[row.id] ?: ItemListState(row.items, if (row.hasMore) 1 else null)
        val next = current.selectedIndex ?: return
        if (!pager.loading.add(row.id)) return
        services.scope.launch { RowPageLoader(current, pager, row, next).invoke(this) }
    }

    private companion object {
        const val ROWS = 4
    }
}
