/*
 * Starts the player activity for a PlayTarget, carrying the launcher's TV flag, device label and
 * optional profile id; building a launcher marks the player screen as current.
 */
package app.actions

import app.player.DorvonorActivity
import app.player.ProviderHolder
import play.PlayTarget
import screens.Screen
import tv.dorvonor.core.play.PlayerActivity

class PlayerLauncher(
    val activity: DorvonorActivity,
    val tvMode: Boolean,
    val deviceLabel: String,
) {
    /**
     * Read at each play, so set it before calling play.
     */
    var profileId: String? = null

    init {
        ProviderHolder.provider.value = Screen.PLAYER
    }

    fun play(target: PlayTarget) {
        activity.startActivity(
            PlayerActivity.intent(activity, tvMode, deviceLabel, target.kind, target.id, target.title, target.season, target.episode, target.seasons, target.roomId)
                .putExtra("tv.dorvonor.play.profile", profileId),
        )
    }
}
