package tv.dorvonor.core.play

/**
 * Playback lifecycle: the gate's token is checked before every player build and service start.
 * I/O goes through [PlaybackIo].
 */
class PlayLifecycle(private val io: PlaybackIo) {
    val gate: PlayGate = PlayGate()
    var playersBuilt = 0
        private set
    var playsClosed = 0
        private set
    var servicesStarted = 0
        private set

    fun resume(): PlayGate.Token = gate.foregroundResume()

    fun stop() {
        gate.background()
    }

    fun destroy() {
        gate.destroy()
    }

    /**
     * Starts playback of [link] under [token]; false when the token is not live or there is no link.
     */
    fun load(token: PlayGate.Token, link: DirectLink?, positionMs: Long, playWhenReady: Boolean = true): Boolean {
        // The token is checked before the link, so a dead token records a reject reason even when
        // the link is null.
        if (!gate.playbackAllowed(token)) return false
        if (link == null) return false
        // Counters move only after both checks pass. Playback starts before the service.
        playersBuilt += 1
        io.startPlayback(link, positionMs, playWhenReady)
        io.startService()
        servicesStarted += 1
        return true
    }

    /** Closes [play], if there is one. */
    fun discard(token: PlayGate.Token, play: Play?) {
        // No token check is made, so a play is closed even under a dead token.
        if (play == null) return
        playsClosed += 1
        io.closePlay(play)
    }

    /** Re-check at async points: the token may be invalidated mid-flight. */
    fun mayPlayback(token: PlayGate.Token): Boolean = gate.playbackAllowed(token)
}
