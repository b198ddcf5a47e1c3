package tv.dorvonor.core.play

/**
 * Tracks the one exposed session: exposing another one removes the previous
 * session if it is still added, then adds the new one. Callbacks are injected.
 */
class ExposedSession<S>(
    private val added: (S) -> Boolean,
    private val add: (S) -> Unit,
    private val remove: (S) -> Unit,
) {
    var current: S? = null
        private set

    fun expose(session: S?) {
        // Re-exposing the current session does nothing, so it is not removed and re-added.
        if (session === current) return
        val past = current
        if (past != null && added(past)) { remove(past) }
        current = session
        // A null session only removes the previous one.
        if (session != null) { add(session) }
    }
}
