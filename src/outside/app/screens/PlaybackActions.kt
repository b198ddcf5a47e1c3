package app.screens

import app.account.MediaScreenState
import app.account.SavedItem
import app.account.ProfilesViewModel
import app.model.Title2
import app.player.ProfileState2
import app.actions.PlayerLauncher
import app.browse.itemKey
import app.ui2.BrowseFocus

import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.play.PlayerActivity

/**
 * The fields are untyped and each kind casts them to its own types, so the arguments must match
 * the kind, or the cast throws.
 */
class PlayerState2(
    val source: Any?,
    val payload: Any?,
    val receiver: Any?,
    val kind: Int,
) : () -> Unit {
    /**
     * This builds kind 1, with the title as source, the episode as payload and the state as
     * receiver.
     */
    constructor(receiver: ProfileState2, screen: MediaScreenState, title: Title, episode: Episode) :
        this(title, episode, receiver, 1)

    override fun invoke() {
        when (kind) {
            0 -> {
                val focus = source as SavedRowFocus
                val saved = (payload as SavedItem).saved
                // The focus key is stored before recording, so the row can find the item again.
                focus.focusKey = itemKey(saved.type, saved.id)
                (receiver as ProfileState2).store.record(Title2(saved.type, saved.id))
            }
            1 -> {
                val state = receiver as ProfileState2
                val store = state.store
                val launcher = state.launcherRef.value as PlayerLauncher
                val title = source as Title
                val episode = payload as Episode
                val type = title.item.type
                val id = title.item.id
                val name = title.item.name
                val season = episode.season
                val number = episode.episode
                val seasons = title.seasons
                // The title is recorded before the player activity starts.
                store.record(Title2(type, id))
                val activity = launcher.activity
                activity.startActivity(
                    PlayerActivity.intent(activity, launcher.offline, launcher.deviceLabel, type, id, name, season, number, seasons, null)
                        .putExtra("tv.dorvonor.play.profile", launcher.profileId)
                )
            }
            2 -> {
                val vm = source as ProfilesViewModel
                // The draft avatar is replaced through a copy, then the receiver callback runs.
                vm.draftState.value = vm.draft.copy(avatar = payload as String)
                (receiver as () -> Any?).invoke()
            }
            else -> {
                val focus = source as BrowseFocus
                val item = payload as Item
                focus.focusedId = item.id
                (receiver as ProfileState2).store.record(Title2(item.type, item.id))
            }
        }
    }
}
