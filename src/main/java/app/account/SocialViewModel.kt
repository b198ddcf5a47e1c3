/*
 * Holds the Compose state for a social screen and launches its network work in the given scope.
 * Each API call runs on api.dispatcher and writes into a mutableStateOf field on success, and the
 * two LoadState fields track the two loads of refreshAll. Searches go through SearchPeopleJob,
 * with only the latest job kept in searchJob. Friend-request actions go through trackPending,
 * which drops repeat ids while one is in flight and posts a message when the action completes.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import app.fonts.FontResultNode
import app.player.StreamRepository
import app.prefs.StreamPreferencesStore
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Friends
import tv.dorvonor.core.net.Me
import tv.dorvonor.core.net.Presence
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.RoomInvite
import tv.dorvonor.core.net.Saved
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.net.personName
import tv.dorvonor.tv.R

class SocialViewModel(
    val api: FontResultNode,
    val storage: StreamPreferencesStore,
    val repository: StreamRepository,
    val profileId: String,
    val scope: CoroutineScope,
    val eventLog: (String) -> Unit
) {
    /**
     * Latest search job; search cancels it before starting another, so only one search is live.
     */
    var searchJob: Job? = null
    val profile = mutableStateOf<Me?>(null)
    val friends = mutableStateOf<Friends?>(null)
    val friendsError = mutableStateOf(false)
    val recent = mutableStateOf<List<Progress>>(emptyList())
    val items = mutableStateOf<List<RoomInvite>>(emptyList())
    var pendingJob: Job? = null
    val suggestions = mutableStateOf<Map<String, Presence>>(emptyMap())
    val pinned = mutableStateOf<List<Saved>>(emptyList())
    /**
     * refreshState follows the recent-progress load and loadState the pinned load; each turns
     * READY or ERROR on its own.
     */
    val refreshState = mutableStateOf(LoadState.LOADING)
    val loadState = mutableStateOf(LoadState.LOADING)
    val searchInput = mutableStateOf("")
    val selectedPerson = mutableStateOf<PublicProfile?>(null)

    /**
     * Both loads run in parallel, so either can finish first and one failing leaves the other's
     * state untouched.
     */
    fun refreshAll() {
        refreshState.value = LoadState.LOADING
        loadState.value = LoadState.LOADING
        scope.launch {
            runCatching { withContext(api.dispatcher) { api.recent(profileId) } }
                .onSuccess {
                    recent.value = it
                    refreshState.value = LoadState.READY
                }
                .onFailure { refreshState.value = LoadState.ERROR }
        }
        scope.launch {
            runCatching { withContext(api.dispatcher) { api.pinned(profileId) } }
                .onSuccess {
                    pinned.value = it
                    loadState.value = LoadState.READY
                }
                .onFailure { loadState.value = LoadState.ERROR }
        }
    }

    /**
     * Null means no active search because the query is empty, while an empty list means a search
     * ran and found nobody.
     */
    val searchResults = mutableStateOf<List<PublicProfile>?>(null)

    /**
     * Cleans the input first; if nothing is left, results and query are cleared without an API
     * call, and a debounced call with non-blank input shows the d_me_type_two message.
     */
    fun search(debounce: Boolean) {
        // Cancelling first drops any pending debounced job even when the new query turns out
        // empty.
        searchJob?.cancel()
        val query = tv.dorvonor.core.net.searchQuery(searchInput.value)
        if (query.isEmpty()) {
            searchResults.value = null
            searchQuery.value = ""
            if (debounce && searchInput.value.isNotBlank())
                message.value = Words(res = R.string.d_me_type_two)
            return
        }
        val searchResultsJob = SearchPeopleJob(this, debounce, query)
        searchJob = scope.launch { searchResultsJob.run() }
    }

    val searchQuery = mutableStateOf("")

    /**
     * A second call with an id already pending is ignored; otherwise the id is marked and block
     * runs in scope, and success is shown only if block returns normally.
     */
    fun trackPending(id: String, success: Words, block: suspend () -> Unit) {
        if (pendingIds.contains(id)) {
            return
        }
        pendingRequests.value = pendingIds + id

        scope.launch {
            try {
                block()
                setMessage(success)
            } finally {
                // Reads the current set, not the one from the start, so ids added meanwhile are
                // kept; finally frees the id even when block throws.
                pendingRequests.value = pendingRequests.value - id
            }
        }
    }

    fun setMessage(words: Words?) {
        message.value = words
    }

    val message = mutableStateOf<Words?>(null)

    /**
     * Accepts the request via the API under the key "request:" plus the id, e.g. "request:42", so
     * repeat taps are dropped, then shows a message naming the person.
     */
    fun sendFriendRequest(who: PublicProfile, requestId: String) {
        trackPending(
            "request:$requestId", Words(
                res = R.string.dorvonor_entry_me_now_friends,
                args = listOf(who.personName())
            )
        ) {
            withContext(api.dispatcher) { api.acceptFriendRequest(requestId) }
        }
    }
    /**
     * Ids of trackPending actions in flight; each change assigns a new Set, so Compose sees the
     * update.
     */
    val pendingRequests = mutableStateOf(setOf<String>())

    val pendingIds: Set<String>
        get() = pendingRequests.value

    /**
     * On failure friendsError is set only when no list was loaded yet, so an earlier list stays
     * shown without the flag; cancellation is rethrown.
     */
    suspend fun loadFriends() {
        runCatching {
            withContext(api.dispatcher) { api.friends() }
        }.onSuccess {
            friends.value = it
            friendsError.value = false
        }.onFailure {
            if (it is CancellationException) throw it
            friendsError.value = friends.value == null
        }
    }

    /** The key of the removal that waits for its second press, and the job that clears it. */
    val confirmKey = mutableStateOf<String?>(null)
    var confirmJob: Job? = null
}

enum class LoadState { LOADING, READY, ERROR }
