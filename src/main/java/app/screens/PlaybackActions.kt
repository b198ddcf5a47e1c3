/*
 * Runs, for kind 1, a callback that records the title in the profile's store and then opens the
 * player on one episode; any other kind does nothing. It casts source, payload and receiver to
 * Title, Episode and ProfileState2 each time it runs.
 */
package app.screens

import app.model.Title as Title2
import app.player.ProfileState2
import app.actions.PlayerLauncher

import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.play.PlayerActivity

// What is in the build of this file: kind 1 (play an episode with the profile); the other kinds and
// the screen-state constructor stay out (src/outside/app/screens/PlaybackActions.kt, see the README).

class PlayerState2(
    val source: Any?,
    val payload: Any?,
    val receiver: Any?,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> {
                val state = receiver as ProfileState2
                val store = state.store
                // launcherRef holds an untyped value, so this cast fails on the tap if it holds
                // anything other than a PlayerLauncher.
                val launcher = state.launcherRef.value as PlayerLauncher
                val title = source as Title
                val episode = payload as Episode
                val type = title.item.type
                val id = title.item.id
                val name = title.item.name
                val season = episode.season
                val number = episode.episode
                val seasons = title.seasons
                store.record(Title2(type, id))
                val activity = launcher.activity
                // The intent carries the launcher's TV mode and device label, the episode's season
                // and number, and the title's season list, plus the profile id as an extra.
                activity.startActivity(
                    PlayerActivity.intent(activity, launcher.tvMode, launcher.deviceLabel, type, id, name, season, number, seasons, null)
                        .putExtra("tv.dorvonor.play.profile", launcher.profileId)
                )
            }
        }
    }
}
