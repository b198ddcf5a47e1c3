package app.editor

import androidx.compose.foundation.lazy.LazyListState
import app.account.PersonViewModel
import app.player.ProfileState2
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.ui.Dorvonor

/**
 * The person page's screen state, kept in the profile's store while the page is shown: its
 * [loader], each rail's scroll position, and the rail item to focus again ([pendingFocus]: section
 * and item id) after a title opened from it.
 */
class ScreenSectionTask(config: ProfileState2, personId: Long, who: String) {
    internal val loader = PersonViewModel(config.client, config.repository.dispatcher, personId, config.profile.id, Dorvonor.lang(), config.scope)
        .also { it.load() }
    val railStates = HashMap<String, LazyListState>()
    var pendingFocus: Pair<String, String>? = null

    fun openTitle(config: ProfileState2, section: String, item: Item) {
        pendingFocus = section to item.id
        config.openItem(item)
    }
}
