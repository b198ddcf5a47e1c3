package tv.dorvonor.core.room

/** The single thread a room's socket, session, chat and call run on, with its clock. */
interface Loop {
    fun now(): Long

    fun post(fn: () -> Unit)

    fun after(delayMs: Long, fn: () -> Unit): Cancel
}
