package tv.dorvonor.core.room

/** A handle on something scheduled; [cancel] stops it if it has not run yet. */
fun interface Cancel {
    fun cancel()
}
