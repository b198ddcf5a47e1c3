package app.player2

import androidx.compose.runtime.MutableState
import app.account.ProfilesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Avatar
import tv.dorvonor.core.play.EpisodeChoice

// What is in the build of this file: kinds 0-3, 15-17, 20 and 21, over the app's own and the
// standard types (17 and 20 are the profile editor's avatar and colour picks); the library kinds,
// the core glue and those over parts no file defines stay out
// (src/outside/app/player2/DeferredAction.kt, see the README).

/**
 * Runs one of several small actions, chosen by [kind], on the two captured values.
 */
class DeferredAction(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {
    /**
     * The arguments come in reversed order compared with the primary constructor, so second is
     * passed first.
     */
    constructor(second: Any?, first: MutableState<*>, kind: Int) : this(kind, first, second)

    /**
     * A suspend block with a scope always maps to kind 3, which launches it.
     */
    constructor(scope: CoroutineScope, block: suspend () -> Unit) : this(3, scope, block)

    /**
     * Only kind 4 and kinds 5 to 15 return a value. Every other kind returns Unit, and any kind
     * not listed presents second as a list of screen items.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val message = first as MutableState<String?>
                val visible = second as MutableState<Boolean>
                // A visible message is dismissed first, and only a second call hides the whole
                // panel.
                if (message.value != null) {
                    message.value = null
                } else {
                    visible.value = false
                }
            }
            1 -> (first as (EpisodeChoice) -> Unit)(second as EpisodeChoice)
            // trySend never suspends, so the value is dropped if the channel is full or closed.
            2 -> (first as SendChannel<Any?>).trySend(second)
            3 -> (first as CoroutineScope).launch { (second as suspend () -> Unit)() }
            15 -> return (first as Regex).find(second as String)
            16 -> (first as MutableState<String?>).value = (second as Avatar).displayName
            17 -> {
                val viewModel = first as ProfilesViewModel
                val avatar = second as Avatar
                // Tapping the selected avatar clears the selection. Tapping another avatar selects
                // it and takes its background colour, or keeps the current colour if the avatar
                // has none.
                val selected = viewModel.data.avatarId == avatar.id
                val form = viewModel.data
                viewModel.data =
                    if (selected) {
                        form.copy(avatarId = null)
                    } else {
                        form.copy(avatarId = avatar.id, avatarColor = avatar.bgColor ?: viewModel.data.avatarColor)
                    }
            }
            20 -> {
                val viewModel = first as ProfilesViewModel
                viewModel.data = viewModel.data.copy(avatarColor = second as String)
            }
            21 -> (first as MutableState<String?>).value = second as String
        }
        return Unit
    }
}
