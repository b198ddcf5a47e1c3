package app.account

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import app.actions.ScoreRepository
import app.editor.SearchTasks
import tv.dorvonor.core.net.RtAnswer
import java.util.concurrent.ConcurrentHashMap

/** Rotten Tomatoes score state for one title, seeded from the process-wide [cache]. */
class ScoreViewModel(
    val api: ScoreRepository,
    val id: String,
    val scope: CoroutineScope,
) {

    /** Loading when nothing is cached for [id]; otherwise the cached answer:
     *  its score, or no score for any other answer. */
    val state = mutableStateOf(
        when (val cached = cache[id]) {
            // The cache is read only once, here at construction. Answers cached later do not
            // update this state.
            null -> ScoreIdle
            is RtAnswer.Scores -> ScoreReady(cached.score)
            else -> ScoreEmpty
        }
    )

    /** Starts a load only from the idle state (SearchTasks 1). */
    suspend fun load() {
        SearchTasks(this, 1).invoke(scope)
    }

    /**
     * The cache is shared by every instance, and no entry is ever removed.
     */
    companion object {
        /** Answers keyed by title id, kept for the life of the process. */
        val cache = ConcurrentHashMap<String, RtAnswer>()
    }
}
