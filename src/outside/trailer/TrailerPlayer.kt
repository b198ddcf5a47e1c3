package trailer

import androidx.compose.runtime.mutableStateOf
import app.browse.LoadActionContinuation
import app.shared.HeaderFactory
import app.support.RetryDelay
import app.tasks.CoroutineTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Item

class TrailerPlayer(
        val scope: CoroutineScope,
        val repository: LoadActionContinuation
) {
    var videoId: String? = null
    var playJob: Job? = null
    var stopJob: Job? = null
    val cache = hashMapOf<String, List<Play>?>()
    val playState = mutableStateOf<Play?>(null)
    val loading = mutableStateOf(false)
    val ready = mutableStateOf(false)
    val soundOn = mutableStateOf(true)

    val isSoundOn get() = soundOn.value
    val currentPlay get() = playState.value

    var onEnded: () -> Any? = HeaderFactory(16)

    fun play(item: Item?, enabled: Boolean, isLive: Boolean) {
        val target = if (enabled && !isLive) item else null
        // The same id that is already showing or loading is ignored, so repeated calls don't
        // restart it. A null target with nothing running also returns here.
        if (target?.id == videoId && (currentPlay != null || playJob?.isActive == true)) return
        // Cancel the old jobs before videoId changes, so only one play job is ever live.
        stop()
        videoId = target?.id
        if (target != null) {
            playJob = scope.launch(block = CoroutineTask(this, target, null, 18))
        }
    }

    /**
     * videoId is kept. A later play() with the same id still restarts, because state is cleared
     * and the job is cancelled.
     */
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

    companion object {
        val retryDelay = RetryDelay(17)
        /**
         * Exactly 11 characters: letters, digits, underscore or hyphen.
         */
        val idPattern = Regex("^[A-Za-z0-9_-]{11}$")
    }

}
