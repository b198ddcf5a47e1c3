package tv.dorvonor.core.room

/**
 * Decides whether the server's room aggregate answers a request to pin the client's own source.
 *
 * A room whose source epoch is strictly newer than the one captured at submission is ACCEPTED when
 * its content is the pinned episode and UNRELATED otherwise. A room that still carries the captured
 * epoch means the request was REJECTED. If no answer arrives, [timeout] resolves the probe as TIMEOUT.
 */
public class SourcePinWatcher(
    private val timeoutMs: Long = TIMEOUT_MS
) {

    /** Result of a pin request for this client's own source. */
    public enum class Outcome { ACCEPTED, REJECTED, UNRELATED, TIMEOUT }

    /** The answer to a source-pin probe. */
    public data class Answer(
        public val outcome: Outcome,
        public val room: Room
    )

    private var armed = false
    private var target: SourceContent? = null
    private var expectedEpoch: Long = -1
    private var onAnswer: ((Answer) -> Unit)? = null

    /**
     * Disarm and clear the callback before invoking it, so the callback may re-arm the watcher and
     * a later aggregate cannot answer the same probe twice.
     */
    private fun finish(answer: Answer) {
        armed = false
        val callback = onAnswer
        onAnswer = null
        callback?.invoke(answer)
    }

    /** Capture the aggregate epoch before publishing. */
    public fun arm(expectedEpoch: Long, target: SourceContent, onAnswer: (Answer) -> Unit) {
        this.expectedEpoch = expectedEpoch
        this.target = target
        this.onAnswer = onAnswer
        armed = true
    }

    /** Examine every aggregate that reaches the client while the pin is pending. */
    public fun answer(room: Room) {
        if (!armed) return
        val pinned = target ?: return
        // Aggregates without a source epoch, like those older than the captured one, are ignored
        // and the probe stays armed.
        val answeredEpoch = room.sourceEpoch ?: return
        if (answeredEpoch > expectedEpoch) {
            val returned = room.content
            // Only imdbId, season and episode decide; kind and title are ignored, so null season
            // and episode must match null on both sides.
            val sameEpisode = returned != null
                && returned.imdbId == pinned.imdbId
                && returned.season == pinned.season
                && returned.episode == pinned.episode
            finish(Answer(if (sameEpisode) Outcome.ACCEPTED else Outcome.UNRELATED, room))
        } else if (answeredEpoch == expectedEpoch) {
            finish(Answer(Outcome.REJECTED, room))
        }
    }

    public val waiting: Boolean get() = armed

    /** Resolve an armed probe as TIMEOUT. A no-op if the server already answered. */
    public fun timeout() {
        if (!armed) return
        val pinnedTarget = target ?: return
        armed = false
        val callback = onAnswer
        onAnswer = null
        // The synthetic room carries the pinned content and the captured epoch, so callers can
        // still see what was requested.
        callback?.invoke(Answer(
            Outcome.TIMEOUT,
            Room(
                "",
                "",
                "",
                null,
                false,
                emptyList(),
                null,
                Source(pinnedTarget, "", null, expectedEpoch, 0.0, null),
                null,
                2
            )
        ))
    }

    public companion object {
        /** Default time to wait for an answer, in milliseconds. */
        public const val TIMEOUT_MS: Long = 10_000L
    }
}
