package dispatch

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/** Runs the blocking [block] on [dispatcher] and returns its result to the calling coroutine. */
suspend fun <T> runOnDispatcher(dispatcher: CoroutineContext, block: () -> T): T = withContext(dispatcher) { block() }
