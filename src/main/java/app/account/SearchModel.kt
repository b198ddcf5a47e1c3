package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.net.StreamClient
import kotlinx.coroutines.CoroutineScope
import app.editor.SearchCallbacks
import tv.dorvonor.core.net.SearchQuery
import tv.dorvonor.core.net.SearchState

/**
 * Catalogue search for a profile, driven by [SearchQuery]; its states are [SearchState].
 */
class SearchModel(
    profileId: String,
    private val origin: String,
    private val repository: StreamClient,
    val scope: CoroutineScope,
) {
    /** Preset catalogue queries. */
    companion object {
        val presets = listOf("movie.popular", "tv.popular", "movie.genre:16")
    }

    private val profileIdValue = profileId
    val query = mutableStateOf("")
    val searchState = mutableStateOf<SearchState>(SearchState.Idle)

    val selectedTitle = mutableStateOf<Any?>(null)

    var lastQuery = ""

    val error: MutableState<Words?> = mutableStateOf<Words?>(null)
    /**
     * Results and failures go to [searchState] (SearchCallbacks 3); [error] is only cleared. Every
     * query runs for the profile id given at construction.
     */
    val searchQuery = SearchQuery(
        { query -> repository.search(profileIdValue, query) },
        SearchTimer(scope, repository.dorvonor.io),
        { state -> SearchCallbacks(this, 3)(state) },
    )

    /**
     * The shown text is updated and any earlier error cleared before the query is passed on, with
     * [submit] forwarded unchanged.
     */
    fun search(query: String, submit: Boolean) {
        this.query.value = query
        error.value = null
        searchQuery.set(query, submit)
    }
}
