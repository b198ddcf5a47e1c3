/*
 * Holds the Compose state for searching one profile's items: load status, items, filters, sort
 * selection and error message. reload cancels any earlier load and starts repository.load for this
 * profile on the scope.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import data.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import storage.ProfileStore
import tv.dorvonor.core.net.Msg

class ProfileSearchViewModel(
    private val store: ProfileStore,
    private val repository: ProfileRepository,
    private val profileId: String,
    private val scope: CoroutineScope
) {
    private var loadJob: Job? = null
    val uiState = mutableStateOf<ResultState>(ResultState.Loading)
    val items = mutableStateOf<List<Any?>>(emptyList())
    val filters = mutableStateOf<Set<Any?>>(emptySet())
    /**
     * Initial selection uses the "__all__" placeholders plus "all" and the "added_desc" sort, the
     * first entry of SORT_OPTIONS.
     */
    val selectedSort = mutableStateOf(FilterSelection("__all__", "__all__", "__all__", "all", "added_desc"))
    val errorMessage = mutableStateOf<Msg?>(null)
    var selectedIndex: Int = -1

    val currentItems: List<Any?>
        get() = items.value

    fun reload() {
        loadJob?.cancel()
        // An already Loaded screen keeps its content during a reload instead of switching back to
        // Loading.
        if (uiState.value !is ResultState.Loaded) {
            uiState.value = ResultState.Loading
        }
        loadJob = scope.launch { repository.load(profileId) }
    }

    companion object {
        val SORT_OPTIONS = listOf("added_desc", "added_asc", "title_asc", "title_desc")
        /**
         * Matches a whole-word year from 1900 to 2099, e.g. "1999" in "Film 1999" but not within
         * "119990".
         */
        val YEAR_PATTERN = Regex("\\b(19|20)\\d{2}\\b")
    }
}
