package tv.dorvonor.core.play

interface PlayerHost {
    fun watch(render: (PlayerUi) -> Unit): () -> Unit
    /**
     * seekBy moves relative to the current position; seekTo, next, takes an absolute target.
     */
    fun seekBy(deltaMs: Long)
    fun seekTo(target: Long)
    fun toggle()
    fun setPlaying(playing: Boolean)
    fun volume(volume: Float)
    fun selectAudio(variantId: Int)
    fun selectSubtitle(trackId: Int)
    fun selectQuality(quality: String)
    fun timing(positionMs: Long, durationMs: Long)
    fun retry()
    fun back()
    fun enterPip()
    fun pick(target: Int)
    fun playNext()
    fun dismissUpNext()
    fun watchTogether()
    fun watchAgain()
    fun retryProgress()
    /**
     * userInitiated separates a user's action from automatic showing or hiding of the controls.
     */
    fun chromeShown(visible: Boolean, userInitiated: Boolean)
    fun fullscreen()
    fun playEpisode(season: Int, episode: Int)
    val ui: PlayerUi
    val deviceLabel: String
    val roomId: String?
}
