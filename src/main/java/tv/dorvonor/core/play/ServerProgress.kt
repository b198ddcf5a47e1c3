package tv.dorvonor.core.play

/** A playback progress record as stored on the server. */
data class ServerProgress(
    val revision: Long, val cursor: Long, val epoch: Long,
    val position: Double, val duration: Double, val deleted: Boolean,
)
