/*
 * Runs a callback whose kind picks the action and how source, payload and receiver are cast. Kind
 * 0 moves a saved row's focus to the saved item and records it. Kind 2 sets the draft avatar and
 * then runs the receiver as a callback. Other kinds move browse focus to an item and record it in
 * the profile's store.
 */
package app.screens

import app.account.MediaScreenState
import app.account.SavedItem
import app.account.ProfilesViewModel
import app.model.Title2
import app.player.ProfileState2
import app.browse.itemKey
import app.ui2.BrowseFocus

import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Title

// What stays out of this file: kinds 0, 2 and 3 and the screen-state constructor; kind 1 is in
// src/main/java/app/screens/PlaybackActions.kt (see the README).

class PlayerState2(
    val source: Any?,
    val payload: Any?,
    val receiver: Any?,
    val kind: Int,
) : () -> Unit {
    /**
     * Keeps the title as source, the episode as payload and the profile state as receiver, under
     * kind 1.
     */
    constructor(receiver: ProfileState2, screen: MediaScreenState, title: Title, episode: Episode) :
        this(title, episode, receiver, 1)

    override fun invoke() {
        when (kind) {
            0 -> {
                val focus = source as SavedRowFocus
                val saved = (payload as SavedItem).saved
                // The focus key comes from the saved item's type and id, and the same pair is
                // recorded next.
                focus.focusKey = itemKey(saved.type, saved.id)
                (receiver as ProfileState2).store.record(Title2(saved.type, saved.id))
            }
            2 -> {
                val vm = source as ProfilesViewModel
                // draftState holds the new avatar before the receiver runs.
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
