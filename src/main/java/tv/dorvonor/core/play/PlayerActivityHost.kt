/*
 * Adapts PlayerActivity to the PlayerHost contract. Reads return the activity's current state,
 * room id and device label, and most commands forward straight to the activity. Room creation and
 * progress work run on background executors, then post back to the UI thread. Each posted result
 * is dropped if the activity is destroyed or its generation or progress object has changed since
 * the request. Audio and subtitle offsets are also saved to the "dorvonor-play" preferences under
 * a per-title key.
 */
package tv.dorvonor.core.play

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.media3.common.C
import tv.dorvonor.core.R
import tv.dorvonor.core.room.RoomSession

/**
 * The [PlayerHost] handed to the [PlayerChrome]: exposes [PlayerActivity]'s observable [ui] and
 * forwards the chrome's verbs to the activity.
 */
class PlayerActivityHost(private val owner: PlayerActivity) : PlayerHost {

    companion object {
        /**
         * Runs on progressIo. The restart at 0 is skipped if the activity now holds a different
         * progress object than the one reset, so a late reset never rewinds other content.
         */
        private fun watchAgainLambda(progress: ProfileProgress?, activity: PlayerActivity, owner: PlayerActivityHost) {
            progress?.resetProgress()
            activity.runOnUiThread { if (activity.progress !== progress || activity.isDestroyed) return@runOnUiThread
                owner.seekTo(0L)
                owner.setPlaying(true)
            }
        }

        private fun watchTogetherLambda(owner: PlayerActivityHost, activity: PlayerActivity, g: Int) {
            // runCatching keeps a failing open from throwing on the io thread; the failure reaches
            // the UI thread as a Result and is shown as FAILED.
            val room = runCatching { activity.dorvonor.rooms.open(activity.dorvonor.rooms.newRoomId(), owner.deviceLabel) }
            activity.runOnUiThread { watchTogetherLambdaPosted(activity, g, room, owner) }
        }

        private fun watchTogetherLambdaPosted(activity: PlayerActivity, g: Int, room: Result<RoomSession>, owner: PlayerActivityHost) {
            // g is the generation read when the user asked; if playback has restarted since, the
            // opened room is ignored.
            if (activity.isDestroyed || g != activity.generation) return
            val created = room.getOrNull()
            if (created == null) {
                activity.state.value = owner.ui.copy(
                    together = PlayerUi.Together.FAILED,
                    togetherError = activity.getString(R.string.room_err_generic),
                )
                return
            }
            activity.roomId = created.roomId
            activity.attachRoom()
            activity.play?.let { activity.offerSource(it) }
            activity.state.value = owner.ui.copy(
                together = PlayerUi.Together.IDLE,
            )
            // Show the room panel right away.
            activity.showRoom(true)
        }

        private fun retryProgressLambda(progress: ProfileProgress?) {
            // A progress that never finished loading is loaded again, and one already loaded is
            // flushed; a null progress does nothing.
            if (progress != null && !progress.initialized) progress.load() else progress?.flush()
        }

    }

    override fun getUi(): PlayerUi = owner.state.value

    override fun getRoomId(): String? = owner.roomId

    override fun watch(fn: (PlayerUi) -> Unit): () -> Unit = owner.state.watch(fn)

    // MARK: Commands (the chrome's verbs)
    override fun toggle() = run {

        owner.toggle()
    }

    override fun setPlaying(play: Boolean) = run {

        owner.setPlaying(play)
    }

    override fun seekTo(ms: Long) = run {

        owner.seekTo(ms)
    }

    override fun seekBy(deltaMs: Long) = run {

        owner.seekBy(deltaMs)
    }

    override fun playNext() = run {

        owner.playNext()
    }

    override fun back() = run {

        owner.leave()
    }

    override fun enterPip() = run {

        owner.pip()
    }

    override fun volume(value: Float) = run {

        // Clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0; publishUi then re-emits the
        // state.
        owner.player?.volume = value.coerceIn(0f, 1f)
        owner.publishUi()
    }

    override fun retry() = run {

        // Restarts from the last known position rather than from 0.
        owner.wantPlaying = true; owner.start(owner.positionMs)
    }

    override fun retryProgress() = run {

        val progress = owner.progress
        // Captured on the calling thread so the task works on the progress current at tap time.
        owner.progressIo.execute { retryProgressLambda(progress) }
    }

    override fun dismissUpNext() = run {

        owner.upNext.dismiss()
        owner.state.value = owner.state.value.copy(upNext = null)
    }

    override fun playEpisode(season: Int, episode: Int) = run {

        val episodeMatches = owner.seasons.any { item ->
            item.season == season &&
                (item.episodes.any { it.episode == episode } == true)
        }
        // Ignored for an unknown episode, for a room guest, or while a handoff is pending.
        if (!episodeMatches || owner.session()?.state?.let { !it.isHost } == true || owner.advance.pending != null) {
            return@run
        }
        val destination = owner.content.copy(season = season, episode = episode)
        // Any queued advance and running grace timer are cleared before the new destination is
        // accepted.
        owner.advance.clear()
        owner.grace.cancel()
        // Keeps the epoch of an already accepted advance, else the room's source epoch, else 0.
        val epoch = owner.advance.accepted?.epoch ?: owner.session()?.state?.room?.sourceEpoch ?: 0L
        owner.advance.accepted(destination, epoch)
        // Switch to the destination and start it from the beginning.
        owner.content = destination
        owner.heading.setText(owner.headingText())
        owner.wantPlaying = true
        owner.start(0L)
    }

    override fun pick(index: Int) = run {

        // An out-of-range index or a row without a copyId yields null, and nothing is picked.
        val selected = owner.play?.let { play ->
            play.chooser?.rows()?.getOrNull(index)?.second?.copyId?.let { play to it }
        }
        if (selected != null) owner.pick(selected.first, selected.second, owner.generation)
    }

    override fun selectSubtitle(index: Int) = run {

        owner.selectTrack(C.TRACK_TYPE_TEXT, index)
    }

    override fun selectAudio(index: Int) = run {

        owner.selectTrack(C.TRACK_TYPE_AUDIO, index)
    }

    override fun selectQuality(id: String) = run {

        owner.changeQuality(id)
    }

    override fun timing(audioMs: Long, subtitleMs: Long) = run {

        owner.timing.set(audioMs, subtitleMs)
        // Values are read back from timing after set, so whatever set stores is what persists,
        // under "<key>:audio" and "<key>:subtitle".
        val key = owner.timingKey()
        owner.getSharedPreferences("dorvonor-play", Context.MODE_PRIVATE).edit()
            .putLong("$key:audio", owner.timing.audioOffsetMs)
            .putLong("$key:subtitle", owner.timing.subtitleOffsetMs)
            .apply()
        owner.publishUi()
    }

    override fun fullscreen() = run {

        // Does nothing on TV. On a phone it toggles: in landscape the orientation lock is
        // released, and in portrait the activity is forced to sensor landscape.
        if (!owner.tv) {
            val landscape = owner.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE
            owner.requestedOrientation = if (landscape) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            owner.publishUi()
        }
    }

    override fun chromeShown(visible: Boolean, modal: Boolean) = run {

        owner.chromeVisible = visible; owner.chromeModal = modal
    }

    override fun watchTogether() = run {

        if (roomId != null) {
            // Already in a room — just present the panel.
            owner.showRoom(true)
        } else {
            // Show BUSY while the room is being opened.
            val g = owner.generation
            // BUSY is shown before the background open starts, so the chrome reflects the pending
            // request at once.
            owner.state.value = ui.copy(together = PlayerUi.Together.BUSY)
            // Open the room off the main thread; the result is applied on the UI thread.
            owner.dorvonor.io.execute { watchTogetherLambda(this, owner, g) }
        }
    }

    override fun watchAgain() = run {

        // Reset the progress off the main thread, then restart from 0 on the UI thread.
        val progress = owner.progress
        owner.progressIo.execute { watchAgainLambda(progress, owner, this) }
    }

    override fun getDeviceLabel(): String =
        owner.intent.getStringExtra("tv.dorvonor.play.device") ?: if (owner.tv) "TV" else "Phone"

}
