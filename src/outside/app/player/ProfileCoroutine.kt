/*
 * A suspend function object run with a CoroutineScope, whose integer kind fixes at construction
 * which effect it performs. The first constructor stores any target together with its flag and
 * kind; the second builds kind 0 around a callback. For kind 0 the flag picks the wait, and for
 * the scroll kinds it is passed on to scrollToIndex.
 */
package app.player

import app.rows.RowListState
import app.rows.scrollToIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// kind 0: delayed action; kind 1: copies the selected text field text;
// kinds 2 and 3: scroll a list back to its first item.
class ProfileCoroutine : suspend (CoroutineScope) -> Unit {
    val kind: Int
    val target: Any?
    val enabled: Boolean

    constructor(target: Any?, enabled: Boolean, kind: Int) {
        this.kind = kind
        this.target = target
        this.enabled = enabled
    }

    constructor(enabled: Boolean, action: () -> Unit) {
        kind = 0
        this.enabled = enabled
        target = action
    }

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // Waits 900 ms when enabled and 5,000 ms otherwise. Cancelling the scope during
                // the delay skips the callback.
                if (!enabled) delay(5_000) else delay(900)
                @Suppress("UNCHECKED_CAST")
                (target as () -> Unit).invoke()
            }
            1 -> {
                val manager = target as t0.w0_2
                val selected: v2.g_2? =
                    if (!v2.l0_2.c(manager.n().b) && manager.f !is a3.x_2) {
                        val text = u6.f_2.F(manager.n())
                        // With the flag set, the manager is handed a value built from the
                        // selection end and then switched to the None state before the text is
                        // returned.
                        if (enabled) {
                            val end = v2.l0_2.e(manager.n().b)
                            val collapsed = t0.w0_2.e(manager.n().a, v2.d0_2.b(end, end))
                            manager.c.invoke(collapsed)
                            manager.q(i0.k0_2.None)
                        }
                        text
                    } else {
                        null
                    }
                // Nothing is copied when no text was taken or the manager has no clipboard.
                if (selected != null) {
                    val clipboard = manager.h
                    if (clipboard != null) {
                        (clipboard as l2.i_2).a(a0.d_2.a(selected))
                    }
                }
            }
            // Kind 2 unwraps listState from a RowListState. Any other kind above 1 casts the
            // target directly, so a mismatched target throws ClassCastException.
            2 -> scrollToIndex((target as RowListState).listState, 0, enabled)
            else -> scrollToIndex(target as d0.b0_2, 0, enabled)
        }
    }
}
