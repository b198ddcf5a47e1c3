package tv.dorvonor.core.net

import java.text.Normalizer

/**
 * The search loop, with the timer and the background worker as injected
 * seams.
 *
 * Stale responses are unreachable, not filtered: every request captures a
 * ticket, and cancel() bumps it — a run that comes home under an old
 * ticket is dropped on the floor.
 */
class SearchQuery(
    private val fetch: (String) -> List<Item>,
    private val clock: SearchClock,
    private val onChange: (SearchState) -> Unit,
    private val delayMs: Long = DELAY_MS,
) {
    var state: SearchState = SearchState.Idle
        private set

    private var timer: (() -> Unit)? = null
    private var ticket = 0

    /** Raw text straight off the search box. */
    fun set(raw: String, confirmed: Boolean = false) {
        // Compare on the normalised form, so "  hi   there " and "hi there" are one query.
        val q = normalise(raw)
        val prev = state

        // Too short: drop any pending work and go idle.
        if (q.length < MIN) {
            cancel()
            emit(SearchState.Idle)
            return
        }

        val sameLoading = prev is SearchState.Loading && prev.q == q
        val sameDone = prev is SearchState.Done && prev.q == q

        // The same query is already in flight (or already answered): only a
        // confirm with a pending timer restarts it right away.
        if (sameLoading || sameDone) {
            // A null timer means the delay already fired, so a repeated confirm never starts a
            // duplicate fetch.
            if (confirmed && timer != null) {
                cancel()
                run(q)
            }
            return
        }

        // A different query: keep the items we have on screen and arm the
        // pause (or run at once when confirmed).
        cancel()
        emit(
            SearchState.Loading(
                q,
                when (prev) {
                    is SearchState.Done -> prev.items
                    is SearchState.Loading -> prev.items
                    else -> emptyList()
                },
            ),
        )
        // The timer clears itself before running, so a later confirm of the same text is a no-op.
        if (confirmed) run(q) else timer = clock.after(delayMs) {
            timer = null
            run(q)
        }
    }

    /** Re-run the failed query now (the Retry button). */
    fun retry() {
        val failed = state as? SearchState.Failed ?: return
        cancel()
        // Unlike set(), a retry starts with no items on screen.
        emit(SearchState.Loading(failed.q, emptyList()))
        run(failed.q)
    }

    /** The screen's gone: close up shop. */
    fun dispose() = cancel()

    private fun cancel() {
        timer?.invoke()
        timer = null
        // Bumped even when no timer is pending, so a fetch already in flight is orphaned too.
        ticket++
    }

    private fun emit(next: SearchState) {
        state = next
        onChange(next)
    }

    private fun run(q: String) {
        // Pre-increment: this run owns the new ticket until the next cancel().
        val me = ++ticket
        clock.background(
            { fetch(q) },
            { result ->
                if (me != ticket) return@background
                result.fold(
                    onSuccess = { emit(SearchState.Done(q, it)) },
                    onFailure = { emit(SearchState.Failed(q, it)) },
                )
            },
        )
    }

    companion object {
        /** How long the box has to settle before the search starts. */
        const val DELAY_MS = 250L

        /** Below this, we're not searching. */
        const val MIN = 2
        const val MAX = 200

        private val SPACE = """\s+""".toRegex()

        /** NFC, whitespace runs collapsed to one space, trimmed, and capped
         *  at MAX chars. */
        fun normalise(raw: String): String =
            Normalizer.normalize(raw, Normalizer.Form.NFC).replace(SPACE, " ").trim().take(MAX)
    }
}
