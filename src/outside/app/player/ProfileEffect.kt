/*
 * A one-argument function object whose constructor fixes its kind: kind 0 is a DisposableEffect
 * body, and kind 1 is a scroll trigger that takes an index. In kind 0 the registered handler reads
 * onEvent's value at call time, so a recomposed callback takes effect without registering again.
 */
package app.player

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import app.rows.RowScroller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// kind 0: disposable effect that registers a handler while enabled;
// kind 1: launches a scroll to the given index.
class ProfileEffect : (Any?) -> Any? {
    val kind: Int
    val owner: Any?
    val link: Any?
    val enabled: Boolean

    constructor(scope: CoroutineScope, scroller: RowScroller, enabled: Boolean) {
        kind = 1
        owner = scope
        link = scroller
        this.enabled = enabled
    }

    constructor(enabled: Boolean, state: ProfileState2, onEvent: State<() -> Unit>) {
        kind = 0
        this.enabled = enabled
        owner = state
        link = onEvent
    }

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val state = owner as ProfileState2
                @Suppress("UNCHECKED_CAST")
                val onEvent = link as State<() -> Unit>
                val scope = arg as DisposableEffectScope
                // A fresh HandlerToken marks this registration, so onDispose removes only its own
                // entry, matched by identity, even when other entries hold equal callbacks.
                val token = if (enabled) {
                    HandlerToken().also { state.handlers.entries.add(Pair(it, { onEvent.value() })) }
                } else {
                    null
                }
                return scope.onDispose {
                    if (token != null) state.handlers.entries.removeAll { it.first === token }
                }
            }
            else -> {
                // The scroll runs in its own coroutine, and invoke returns Unit at once without
                // waiting for it.
                val scope = owner as CoroutineScope
                val scroller = link as RowScroller
                val index = arg as Int
                scope.launch { scroller.scrollTo(index, enabled) }
                return Unit
            }
        }
    }
}
