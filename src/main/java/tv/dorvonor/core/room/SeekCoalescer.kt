package tv.dorvonor.core.room

/**
 * Turns a stream of viewer seek steps into the sparse, debounced positions worth putting to the
 * room, and tells the progress bar what to draw while they are pending or in flight.
 */
class SeekCoalescer(
    private val debounceMs: Long = DEBOUNCE_MS,
    private val holdMs: Long = HOLD_MS,
) {
    /** What is waiting to be published. */
    private var pending: Long? = null

    /** The last value taken for publishing; shown while fresh, until [echoed] or [clear]. */
    private var published: Long? = null
    private var publishedAt = 0L

    /** The most recent moment a step was made; [due] debounces against it. */
    private var lastStepAt = 0L

    /** Move by [delta] from wherever the display shows, clamped to [ceiling] (0 or less = open-ended). */
    fun step(delta: Long, fallback: Long, ceiling: Long, now: Long): Long =
        to((shown(now) ?: fallback) + delta, ceiling, now)

    /** Replace whatever was waiting with [value], clamped to [ceiling] (0 or less = open-ended). */
    fun to(value: Long, ceiling: Long, now: Long): Long {
        // Ceiling 0 is open-ended; with ceiling 90000, 95000 becomes 90000 and -5000 becomes 0.
        val clamped = value.coerceIn(0, if (ceiling <= 0) Long.MAX_VALUE else ceiling)
        pending = clamped
        // Each step restarts the debounce, so steps 300 ms apart keep the value pending.
        lastStepAt = now
        return clamped
    }

    /** Abandon a gesture without publishing it. */
    fun clear() {
        pending = null
        published = null
    }

    /** Hands out the pending value, if any, and remembers it as published at [now]. */
    fun take(now: Long): Long? {
        val value = pending ?: return null
        pending = null
        published = value
        // Starts the hold window for shown().
        publishedAt = now
        return value
    }

    /** The pending value once [debounceMs] have passed since the last step, else null. */
    fun due(now: Long): Long? =
        if (pending != null && now - lastStepAt >= debounceMs) take(now) else null

    /** A snapshot has been applied: stop showing the published value. */
    fun echoed() {
        published = null
    }

    /**
     * What the progress bar should draw this frame: the pending position, else the last
     * position transmitted (but only while fresh), else nothing, meaning "use the live position".
     */
    fun shown(now: Long): Long? =
        pending ?: published?.takeIf { now - publishedAt < holdMs }

    companion object {
        /**
         * A value becomes due 400 ms after the last step.
         */
        const val DEBOUNCE_MS = 400L
        /**
         * A taken value at 10000 is drawn through 12999 unless echoed or cleared first.
         */
        const val HOLD_MS = 3000L

        /** The reported playing state when there is one, else [fallback]. */
        fun playing(reported: Boolean?, fallback: Boolean): Boolean = reported ?: fallback
    }
}
