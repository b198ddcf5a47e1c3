package tv.dorvonor.core.play

/**
 * Foreground gate. Power off drops foreground, so nothing starts. Power on mints a fresh token;
 * a superseded token is over for good.
 */
class PlayGate {
    class Token(val id: Long)

    /**
     * Ids only grow, so each new token differs from every earlier one. This is what keeps a
     * superseded token dead.
     */
    private var nextId = 1L
    var foreground = true
        private set
    var current = Token(0L)
        private set

    /** Why the last rejected token was rejected. */
    var rejectReason: String = ""
        private set

    fun newToken(): Token {
        current = Token(nextId++)
        return current
    }

    fun background() {
        foreground = false
        // Minting here kills the old tokens, and foregroundResume mints yet another. An old token
        // therefore never revives.
        current = Token(nextId++)
    }

    fun destroy() {
        foreground = false
        current = Token(nextId++)
    }

    /**
     * Re-arm after power returns. The returned token is the only one live: anything minted before
     * [background] stays dead.
     */
    fun foregroundResume(): Token {
        foreground = true
        return newToken()
    }

    /**
     * Live = foreground AND the latest token. A superseded token is dead for good.
     */
    fun live(token: Token): Boolean {
        val alive = foreground && token.id == current.id
        // The reason is written only on rejection. "stopped" wins over "stale-token".
        if (!alive) rejectReason = if (!foreground) "stopped" else "stale-token"
        return alive
    }

    /** Same gate, checked before going to the playback service. */
    fun playbackAllowed(token: Token): Boolean = live(token)

    /** The token a caller may use now, or null when not in the foreground. */
    fun revalidate(): Token? = if (foreground) current else null
}
