/*
 * Acts as a one-argument callback for episode picking. Kind 0 takes an EpisodeChoice, plays its
 * season and episode on host, then clears selection. Any other kind treats the argument as a
 * DisposableEffectScope and clears selection on each host notification.
 */
package app.player2

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import tv.dorvonor.core.play.EpisodeChoice
import tv.dorvonor.core.play.PlayerHost

class EpisodeChoiceHandler(
    val host: PlayerHost,
    val selection: MutableState<EpisodeChoice?>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val choice = arg as EpisodeChoice
                host.playEpisode(choice.season, choice.episode)
                selection.value = null
                return Unit
            }
            else -> {
                val scope = arg as DisposableEffectScope
                // The unwatch handle is captured in the onDispose closure, so the watch ends when
                // the effect leaves composition.
                val unwatch = host.watch { selection.value = null }
                return scope.onDispose { unwatch() }
            }
        }
    }
}
