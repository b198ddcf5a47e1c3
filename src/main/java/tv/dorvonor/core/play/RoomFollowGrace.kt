package tv.dorvonor.core.play

import tv.dorvonor.core.net.Season

/** The grace timer for following the host to the next episode.
 *
 *  Every transition is a pure function over a clock the caller passes in (ms); the caller owns the real timers. */
class RoomFollowGrace(private val graceMs: Long = 8_000) {
    /** A pending follow-up: which episode we are moving _from_ and _to_, and the epoch it is for. */
    data class Due(val from: ContentRef, val to: ContentRef, val epoch: Long)

    enum class Fire { FIRED, NOT_DUE, TIMING }

    private var due: Due? = null
    /**
     * Only meaningful while due is non-null, and set on every arm.
     */
    private var armedAt: Long = 0

    /** True while a follow-up is held and not yet fired/cancelled. */
    val active: Boolean get() = due != null

    /** The held follow-up; read, _not_ consumed. Null when nothing is held. */
    fun held(): Due? = due

    /** Arm the grace timer for `to`, keyed by [epoch]. `blocked=true` arms nothing. Returns true iff a follow-up is now held.
     *  Re-arming replaces any prior hold. */
    fun due(from: ContentRef, to: ContentRef, epoch: Long, blocked: Boolean, nowMs: Long): Boolean {
        if (blocked) return false
        // Re-arming restarts the grace from nowMs.
        due = Due(from, to, epoch); armedAt = nowMs
        return true
    }

    /** Cancel the held follow-up. Idempotent; no-op when nothing is held. */
    fun cancel() { due = null }

    /** Is the held follow-up _still current_ for this [epoch] and [content]? False when nothing is held, the epoch differs,
     *  or [content] is not the episode the follow-up moves from. */
    fun stillFor(content: ContentRef, epoch: Long?): Boolean {
        val d = due ?: return false
        // A null epoch never matches, and only from's imdbId, season and episode are compared,
        // never to.
        return epoch == d.epoch && d.from.imdbId == content.imdbId && d.from.season == content.season && d.from.episode == content.episode
    }

    /** [Fire.NOT_DUE] when nothing is held, [Fire.TIMING] while the grace since arming has not elapsed yet;
     *  otherwise clears the hold, counts it and returns [Fire.FIRED]. */
    fun fire(nowMs: Long): Fire {
        if (due == null) return Fire.NOT_DUE
        // Fires at exactly armedAt + graceMs: armed at 1_000 with the default grace gives TIMING
        // at 8_999 and FIRED at 9_000.
        if (nowMs - armedAt < graceMs) return Fire.TIMING
        due = null
        // cancel() is not counted, and fireCount is never reset.
        fireCount += 1
        return Fire.FIRED
    }

    /** How many follow-ups fired. */
    var fireCount: Int = 0
        private set

    companion object {
        enum class Action { NONE, TAKE_NOW, TAKE_AFTER_GRACE }

        /** The end-of-stream autoplay routing decision, as a pure function of its inputs: take the next episode now,
         *  hold it for the grace period, or do nothing. */
        fun actionFor(
            upNext: UpNext,
            gate: AdvanceGate,
            grace: RoomFollowGrace,
            autoIntentLive: Boolean,
            overlayCommittedElsewhere: Boolean,
            fromPlay: Int,
            navRef: ContentRef?,
            epoch: Long?,
            graph: List<Season>,
            t: Pair<Int, Int>?,
            nowMs: Long,
        ): Action {
            // A held grace follow-up always wins: firing it is the advance.
            if (grace.held() != null) {
                // TIMING and NOT_DUE both map to NONE, and the gate is not consulted while a hold
                // exists.
                val fire = grace.fire(nowMs)
                return if (fire == Fire.FIRED) Action.TAKE_NOW else Action.NONE
            }
            if (gate.pending != null) return Action.NONE  // an advance is already pending
            if (navRef == null) return Action.NONE  // no next episode to take
            if (!upNext.take()) return Action.NONE  // engine does not take the next episode
            if (fromPlay != gate.fromPlay) return Action.NONE                 // armed for a different play = stale
            // claim runs only after every cheaper check above passes, and pending is reread after
            // it.
            if (gate.claim(graph, t, fromPlay) != AdvanceGate.Claim.CLAIMED) return Action.NONE  // claim not granted
            val pend = gate.pending ?: return Action.NONE
            if (!autoIntentLive) return Action.TAKE_NOW
            if (overlayCommittedElsewhere) return Action.TAKE_NOW
            // With a known epoch the advance is held for the grace period.
            if (epoch != null) {
                // The hold starts at nowMs, so later calls return NONE until the grace elapses,
                // then TAKE_NOW.
                val mayHand = grace.due(pend.from, pend.to, epoch, false, nowMs)
                return if (mayHand) Action.TAKE_AFTER_GRACE else Action.TAKE_NOW
            }
            return Action.TAKE_NOW
        }
    }
}
