/*
 * Loads a media screen's data into Compose state: load() resets loadState and fetches the page,
 * and for the "series" kind also fetches the feed. The fetches run as separate coroutines, so
 * either may finish first, and the feed is skipped on later calls once it is set.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import data.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.MediaFeed

class MediaScreenState(
    val repository: Repository,
    val profileId: String,
    val kind: String,
    val id: String,
    val scope: CoroutineScope
) {
    val loadState = mutableStateOf<Any>(TitleLoading)
    val pageState = mutableStateOf<MediaPage?>(null)
    val mediaFeed = mutableStateOf<MediaFeed?>(null)

    fun load() {
        loadState.value = TitleLoading
        if (kind == "series") {
            if (mediaFeed.value == null) {
                scope.launch {
                    mediaFeed.value = repository.mediaFeed(profileId, id)
                }
            }
        }
        scope.launch {
            pageState.value = repository.mediaPage(profileId, kind, id)
        }
    }
}
