/*
 * Performs one people search for SocialViewModel: it optionally waits, queries the API on its
 * dispatcher, then publishes results, the query and a status message. Cancellation is rethrown so
 * a newer search can replace this one, while any other failure clears the results and shows a
 * search-failed message.
 */
package app.account

import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.tv.R

class SearchPeopleJob(
    val viewModel: SocialViewModel,
    val debounce: Boolean,
    val query: String,
) {
    suspend fun run() {
        val api = viewModel.api
        // If search cancels this job during the delay, the request is never sent.
        if (debounce) { delay(300) }
        val results = runCatching { withContext(api.dispatcher) { api.searchPeople(query) } }.getOrElse { error ->
            if (error is CancellationException) throw error
            viewModel.searchResults.value = emptyList()
            viewModel.searchQuery.value = query
            viewModel.setMessage(
                Words(
                    res = R.string.dorvonor_entry_me_search_failed
                )
            )
            return
        }
        viewModel.searchResults.value = results
        viewModel.searchQuery.value = query
        // A non-empty list gives a plural message with its size, e.g. 3 results pass args [3] and
        // count 3; an empty list clears the message.
        viewModel.setMessage(
            results.takeIf(List<PublicProfile>::isNotEmpty)?.let { list ->
                Words(
                    res = R.plurals.d_me_people_found,
                    args = listOf(list.size),
                    count = list.size
                )
            }
        )
        // Friends load only once and only after a successful search, and the job waits here until
        // that load ends.
        if (viewModel.friends.value == null) viewModel.loadFriends()
    }
}
