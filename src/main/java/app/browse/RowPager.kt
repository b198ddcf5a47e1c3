package app.browse

import androidx.compose.runtime.mutableStateMapOf
import app.account.ItemListState
import app.player.StreamRepository
import tv.dorvonor.core.net.CatalogueBrowse
import tv.dorvonor.core.net.RowPage
import tv.dorvonor.core.ui.Dorvonor

/**
 * Pages the catalogue's rows in place (RowPageLoader): the items loaded so far and the next page
 * of each row by row id, and the rows whose page is loading.
 */
class RowPager(private val repository: StreamRepository, private val profileId: String) {
    val pages = mutableStateMapOf<String, ItemListState>()
    val loading = HashSet<String>()

    /** The region the rows were read for (the home's answer); without it the profile is sent. */
    var region: String? = null

    suspend fun loadPage(rowId: String, page: Int): RowPage =
        repository.io { CatalogueBrowse(repository.account.dorvonor.http).row(rowId, region, profileId, Dorvonor.lang(), page) }
}
