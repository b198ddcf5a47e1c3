/*
 * Runs one view-model load chosen by caseIndex: the profile, the item list or the suggestion map.
 * Each call runs on the API's dispatcher and writes its result into the matching state only on
 * success, so a failure leaves the earlier value in place.
 */
package app.account

import kotlinx.coroutines.withContext

class LoadSocialDataJob(val caseIndex: Int, val viewModel: SocialViewModel) {
    suspend fun run() {
        // Any index other than 0 or 1, negatives included, falls to the map load.
        when (caseIndex) {
            0 -> loadMe()
            1 -> loadList()
            else -> loadMap()
        }
    }

    private suspend fun loadMe() {
        val api = viewModel.api
        runCatching { withContext(api.dispatcher) { api.me() } }.onSuccess { viewModel.profile.value = it }
    }

    private suspend fun loadList() {
        val api = viewModel.api
        runCatching { withContext(api.dispatcher) { api.items() } }
            .onSuccess { viewModel.items.value = it }
    }

    private suspend fun loadMap() {
        val api = viewModel.api
        runCatching { withContext(api.dispatcher) { api.suggestions() } }
            .onSuccess { viewModel.suggestions.value = it }
    }
}
