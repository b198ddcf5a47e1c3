/*
 * Base class for view models that run one cancellable task at a time and expose a busy flag and a
 * message as Compose state. launchTask cancels any previous job, marks busy, clears the message
 * and runs block, then done, on the scope. A generation counter ensures that only the newest task
 * clears the busy flag.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Msg

abstract class TaskViewModel(val scope: CoroutineScope) {
    private val busy = mutableStateOf(false)
    /**
     * The property's getter would clash on the JVM with the isBusy() function, so it is renamed
     * busyNow.
     */
    @get:JvmName("busyNow")
    val isBusy: Boolean get() = busy.value
    fun isBusy(): Boolean = busy.value

    val message = mutableStateOf<Msg?>(null)
    val messageState: Msg? get() = message.value
    fun message(): Msg? = message.value

    protected var job: Job? = null
    /**
     * Counts launches. A task compares it with the value it captured to tell whether it is still
     * the newest.
     */
    private var generation = 0

    fun <T> launchTask(
        block: suspend () -> T,
        done: suspend (T) -> Unit,
        onError: suspend (Throwable) -> Unit
    ) {
        job?.cancel()
        val gen = ++generation
        busy.value = true
        setMessage(null)
        job = scope.launch {
            try {
                done(block())
            } catch (e: Throwable) {
                // Cancellation is rethrown rather than reported, so a superseded task never
                // reaches onError.
                if (e is CancellationException) throw e
                onError(e)
            } finally {
                // Example: task A gets gen 1 and B gets gen 2. When the cancelled A finishes, 1 ≠
                // 2, so busy stays true for B.
                if (gen == generation) busy.value = false
            }
        }
    }

    fun setMessage(msg: Msg?) {
        message.value = msg
    }
}
