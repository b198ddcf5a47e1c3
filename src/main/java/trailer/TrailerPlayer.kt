/*
 * Keeps one item's trailer playback as Compose states that the hero UI reads. play picks a target
 * only when playback is enabled and the item isn't live, and skips repeat calls for the same id.
 * Otherwise it stops the current playback and launches a new coroutine task in the given scope.
 * stop cancels both jobs and clears playState, loading and ready, so the trailer and sound button
 * disappear. loadKeys fetches trailer keys off the caller's thread, and soundDelay sets ready
 * after a fixed wait.
 */
package trailer

import androidx.compose.runtime.mutableStateOf
import app.net.StreamClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import tv.dorvonor.core.ui.Dorvonor
import app.shared.HeaderFactory
import app.tasks.CoroutineTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Item

class TrailerPlayer(
        val scope: CoroutineScope,
        val repository: StreamClient
) {
    var videoId: String? = null
    var playJob: Job? = null
    var stopJob: Job? = null
    val cache = hashMapOf<String, List<String>?>()
    val playState = mutableStateOf<Play?>(null)
    val loading = mutableStateOf(false)
    val ready = mutableStateOf(false)
    val soundOn = mutableStateOf(true)

    val isSoundOn get() = soundOn.value
    val currentPlay get() = playState.value

    var onEnded: () -> Any? = HeaderFactory(16)

    fun play(item: Item?, enabled: Boolean, isLive: Boolean) {
        // Disabled or live items become null, so the call only stops playback and clears videoId.
        val target = if (enabled && !isLive) item else null
        // Same id while a play is shown or a job is still active returns early, so repeated calls
        // for one item never restart it.
        if (target?.id == videoId && (currentPlay != null || playJob?.isActive == true)) return
        // Runs before videoId changes, so the old job and its visible state are cleared before a
        // new target is recorded.
        stop()
        videoId = target?.id
        if (target != null) {
            // The job is kept so stop can cancel it and the guard above can see whether it is
            // still active.
            playJob = scope.launch(block = CoroutineTask(this, target, 18) as suspend CoroutineScope.() -> Unit)
        }
    }

    fun stop() {
        playJob?.cancel()
        stopJob?.cancel()
        playState.value = null
        loading.value = false
        ready.value = false
    }

    fun toggleSound() {
        soundOn.value = !isSoundOn
    }

    /** The title's trailer keys, from its catalogue detail. */
    suspend fun loadKeys(item: Item): List<String> =
        withContext(repository.dorvonor.io.asCoroutineDispatcher()) {
            // Maps each trailer of the catalogue title to its key, keeping the catalogue's order.
            repository.dorvonor.catalogue.title(item.type, item.id, null, Dorvonor.lang()).trailers.map { it.key }
        }

    /**
     * The sound delay that ActionDispatcher 14 launches once the page plays (d0.SuspendLambda 7): after
     * 6.5 s the trailer shows if sound is still on; cancelled during the wait, it never shows.
     */
    val soundDelay: suspend CoroutineScope.() -> Unit = {
        delay(6500L)
        if (soundOn.value) ready.value = true
    }

    companion object {
        /**
         * Matches exactly 11 letters, digits, underscores or hyphens, anchored at both ends:
         * "abcdEFGH_-1" matches, a 12-character string doesn't.
         */
        val idPattern = Regex("^[A-Za-z0-9_-]{11}$")
    }

}
