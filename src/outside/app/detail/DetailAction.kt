/*
 * Runs a detail-screen action when invoked, choosing a path from actionType. 0 plays the target, 1
 * hands it to handleTarget in a coroutine, and any other value plays it without posting an event.
 */
package app.detail

import app.browse.handleTarget
import app.player.AppContainer
import kotlinx.coroutines.launch
import play.PlayTarget
import app.actions.PlaybackController
import app.model.ItemEvent

class DetailAction(
    private val state: AppContainer,
    private val play: PlayTarget,
    private val actionType: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (actionType) {
            0 -> {
                val events = state.events
                val playback = state.client.playback as PlaybackController
                // The item event is posted only when the target has no saved position.
                if (play.position == null) {
                    events.post(ItemEvent(play.id, play.type))
                }
                playback.play(play)
            }

            1 -> {
                state.scope.launch { handleTarget(state, play) }
            }

            else -> {
                (state.client.playback as PlaybackController).play(play)
            }
        }
    }
}
