/*
 * Holds a profile's title repository and id, plus Compose state for the titles, the page index and
 * a busy flag. FetchTitleSuspend casts its profile to this type to load titles.
 */
package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.player.StreamRepository as TitleRepository
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Title

internal class ProfileContext(
    val repository: TitleRepository,
    val profileId: String,
    scope: CoroutineScope) {
    val titles: MutableState<List<Title>> = mutableStateOf(emptyList())
    val pageIndex: MutableState<Int> = mutableStateOf(0)
    val isBusy: MutableState<Boolean> = mutableStateOf(false)
}
