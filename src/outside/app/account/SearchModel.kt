package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.SearchQuery
import tv.dorvonor.core.net.SearchState

/**
 * Catalogue search for a profile, driven by [SearchQuery]; its states are [SearchState].
 */
class SearchModel(
    profileId: String,
    private val origin: String,
    private val repository: Repository,
    private val scope: CoroutineScope,
) {
    /** Preset catalogue queries. */
    companion object {
        val presets = listOf("movie.popular", "tv.popular", "movie.genre:16")
    }

    private val profileIdValue = profileId
    private val queryText = mutableStateOf("")
    private val searchState = mutableStateOf<SearchState>(SearchState.Idle)

    private val selectedTitle = mutableStateOf<Any?>(null)

    private var lastQuery = ""

    private val error: MutableState<Words?> = mutableStateOf<Words?>(null)
    /**
     * Results go to [searchState] and error text to [error]. Every query runs for the profile id
     * given at construction.
     */
    private val searchQuery = SearchQuery(
        { query -> repository.search(profileIdValue, query) },
        { state -> searchState.value = state },
        { words -> error.value = words },
    )

    /**
     * The shown text is updated and any earlier error cleared before the query is passed on, with
     * [submit] forwarded unchanged.
     */
    fun search(query: String, submit: Boolean) {
        queryText.value = query
        error.value = null
        searchQuery.set(query, submit)
    }
}
