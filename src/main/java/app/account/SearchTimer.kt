package app.account

import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.SearchClock

/**
 * [SearchQuery][tv.dorvonor.core.net.SearchQuery]'s timing for a screen: the pause runs in [scope],
 * the fetch on [io], and its answer comes back in [scope]. Cancelling the returned function before
 * the pause ends means the action never runs.
 */
class SearchTimer(private val scope: CoroutineScope, private val io: ExecutorService) : SearchClock {
    override fun after(delayMs: Long, action: () -> Unit): () -> Unit {
        val job = scope.launch {
            delay(delayMs)
            action()
        }
        return { job.cancel() }
    }

    override fun <T> background(work: () -> T, done: (Result<T>) -> Unit) {
        scope.launch { done(withContext(io.asCoroutineDispatcher()) { runCatching(work) }) }
    }
}
