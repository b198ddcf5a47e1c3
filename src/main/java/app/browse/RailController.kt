package app.browse

import androidx.compose.runtime.mutableStateOf
import app.account.ContinueItem
import app.account.FetchTitleSuspend
import app.account.ProfileContext
import app.player.StreamRepository
import tv.dorvonor.core.net.ProfileListsApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex

/** The continue-watching rail: the titles the profile can resume, and how many are still loading. */
internal class RailController(private val repository: StreamRepository, private val profileId: String) {
    val items = mutableStateOf<List<ContinueItem>>(emptyList())
    val pendingCount = mutableStateOf(0)

    /** Up to 30 recent entries, each with its title (FetchTitleSuspend 0); an entry whose title can't be loaded is left out. */
    suspend fun load() {
        val dorvonor = repository.account.dorvonor
        items.value = runCatching {
            coroutineScope {
                val context = ProfileContext(repository, profileId, this)
                val lock = Mutex()
                repository.io { ProfileListsApi(dorvonor.http).media(profileId) }.recent.take(30).mapNotNull { p ->
                    FetchTitleSuspend(lock, p, context)(this) as ContinueItem?
                }
            }
        }.getOrDefault(items.value)
    }
}
