package app.focus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Item

/**
 * Runs [action] for the item that keeps the focus for [delayMs]: each [submit] cancels the one
 * still pending, so moving across a row acts on the item the focus stops at. Runs in [scope].
 */
class FocusDebouncer(private val scope: CoroutineScope, private val delayMs: Long = 400, private val action: (Item) -> Unit) {
    private var pending: Job? = null

    fun submit(item: Item) {
        pending?.cancel()
        pending = scope.launch {
            delay(delayMs)
            action(item)
        }
    }
}
