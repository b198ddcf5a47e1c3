package tv.dorvonor.core.room

/** One text-frame connection (a WebSocket). */
interface Transport {
    /** False when the frame could not be written. */
    fun send(text: String): Boolean

    /** Closing handshake. */
    fun close(code: Int, reason: String)

    /** Hard shutdown, no closing handshake. */
    fun abort(code: Int, reason: String)
}
