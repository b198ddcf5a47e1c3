package app.browse

import androidx.compose.runtime.mutableStateOf
import app.account.ContinueItem
import app.player.StreamRepository
import tv.dorvonor.core.net.ProfileListsApi
import tv.dorvonor.core.ui.Dorvonor

/** The continue-watching rail: the titles the profile can resume, and how many are still loading. */
internal class RailController(private val repository: StreamRepository, private val profileId: String) {
    val items = mutableStateOf<List<ContinueItem>>(emptyList())
    val pendingCount = mutableStateOf(0)

    /** Up to 30 recent entries; an entry whose title can't be loaded is left out. */
    suspend fun load() {
        val dorvonor = repository.account.dorvonor
        val lang = Dorvonor.lang()
        items.value = runCatching {
            repository.io {
                ProfileListsApi(dorvonor.http).media(profileId).recent.take(30).mapNotNull { p ->
                    runCatching { ContinueItem(p, dorvonor.catalogue.title(p.type, p.id, profileId, lang)) }.getOrNull()
                }
            }
        }.getOrDefault(items.value)
    }
}
