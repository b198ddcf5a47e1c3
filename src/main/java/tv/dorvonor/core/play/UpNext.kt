package tv.dorvonor.core.play

import tv.dorvonor.core.Chapter
import tv.dorvonor.core.nextEpisodeAt

/**
 * The "up next" card for one play: [update] is fed the player's phase and clock
 * on each tick and returns the card to show, [dismiss] hides it and [take] latches
 * the advance once the card is due.
 */
class UpNext(val fromPlay: Int) {
    /** What's rendered — the player maps it 1:1 into its `UpNextCard` state.
     *  [countdownSec] is 0 ⇒ PROMPT mode (no counter); >0 ⇒ the count-down digit. */
    data class Card(val countdownSec: Int)

    /** The player phase as seen by [update]; OTHER hides the card. */
    enum class Phase { PLAYING, PAUSED, BUFFERING, ENDED, OTHER }

    companion object {
        /** Remaining seconds at which the card starts counting down. */
        const val COUNTDOWN_SEC = 15.0
        /** Seeking back this far before the prompt re-arms a dismissed card. */
        private const val UNDISMISS_SEC = 60.0
        /** Passed to [nextEpisodeAt] when locating the prompt. */
        const val FALLBACK_SEC = 120.0
        /** Passed to [nextEpisodeAt] when locating the prompt. */
        const val MIN_PROMPTABLE_SEC = 240.0
        /** Delay before advancing when following a room, see [advanceDelayMs]. */
        const val ROOM_FOLLOW_GRACE_MS = 8_000L

        /** Delay before advancing to the next play. */
        fun advanceDelayMs(roomFollow: Boolean, skipGrace: Boolean): Long =
            if (roomFollow && !skipGrace) ROOM_FOLLOW_GRACE_MS else 0L

        /** Position at which the prompt opens, or null when none is known. */
        fun promptAt(chapters: List<Chapter>, duration: Double): Double? {
            // A zero, negative or NaN duration gives no prompt.
            if (duration > 0.0) {
                val at = nextEpisodeAt(chapters, duration, FALLBACK_SEC, MIN_PROMPTABLE_SEC)
                if (at != null && !at.isNaN()) return at
            }
            return null
        }
    }
    private var dismissed = false
    private var due = false
    private var taken = false

    /** Hide the card without cancelling — re-arms only via a seek back ≥60 s
     *  before the prompt. */
    fun dismiss() {
        dismissed = true
    }

    /** Latch the advance once the card is due; true exactly once. */
    fun take(): Boolean {
        // Nothing to take before the card is due, and only the first call wins.
        if (!due || taken) return false
        taken = true
        return true
    }

    /**
     * One tick. Returns the card to render, or null for no card. Without a prompt
     * ([prompting] off or [promptAt] null) the card only shows once playback ended;
     * with one it opens at [promptAt], counts down over the last [COUNTDOWN_SEC]
     * while not paused, and becomes due at the end.
     */
    fun update(
        playIndex: Int, phase: Phase, position: Double, duration: Double, promptAt: Double?,
        prompting: Boolean, enabled: Boolean,
    ): Card? {
        // Once due, the card stays at 0 whatever later ticks report, so the advance cannot be
        // lost.
        if (due) return Card(countdownSec = 0)
        if (playIndex < fromPlay || !enabled || !(duration > 0.0)) return null
        if (phase == Phase.OTHER) return null
        val credits = phase == Phase.ENDED
        // Prompting but with no known position: nothing until playback ends.
        if (prompting && promptAt == null && !credits) return null
        if (!credits && !(prompting && promptAt != null && position >= promptAt)) {
            // Before the prompt: a rewind far enough re-arms a dismissed card.
            if (dismissed && prompting && promptAt != null && position < promptAt - UNDISMISS_SEC) dismissed = false
            return null
        }
        // A dismissal hides the card only before the end; once ended it shows again.
        if (dismissed && !credits) return null
        // E.g. duration 1500, position 1487.2: remaining 12.8, shown as 13.
        val remaining = if (credits) 0.0 else (duration - position).coerceAtLeast(0.0)
        val promptOpen = prompting && promptAt != null && !dismissed
        // Only an open prompt becomes due; a card shown at the end without one never lets take
        // succeed.
        if (promptOpen && remaining <= 0.0) { due = true; return Card(countdownSec = 0) }
        // While paused the card stays in prompt mode with no counter.
        val countdown = promptOpen && (credits || (phase != Phase.PAUSED && remaining <= COUNTDOWN_SEC))
        return Card(countdownSec = if (countdown) Math.ceil(remaining).toInt() else 0)
    }
}
