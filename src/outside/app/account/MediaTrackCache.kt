package app.account

import androidx.compose.runtime.mutableIntStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.MediaRef
import java.util.HashMap
import java.util.WeakHashMap

/**
 * Keeps one [ProfileState] per title for a profile. [sessionFor] returns the same
 * session for the same media id, creating and starting it on first use.
 */
internal class MediaTrackCache(
    private val owner: Owner,
    private val profileId: String,
    private val scope: CoroutineScope,
) {
    private val revision = mutableIntStateOf(0)
    private val sessions = HashMap<String, ProfileState>()

    fun sessionFor(ref: MediaRef): ProfileState {
        // A session is built only when [sessions] has none for this media id. Its callback
        // increments [revision] each time it fires.
        val session = sessions[ref.mediaId] ?: ProfileState(owner, profileId, ref, scope) { revision.intValue++ }
            .also { created ->
                // Each session is started only once.
                if (!created.started) {
                    created.started = true
                    scope.launch { created.restore() }
                    scope.launch { created.observe() }
                }
                sessions[ref.mediaId] = created
            }
        // Runs on cache hits too, so a session takes the newest non-blank name. A blank name keeps
        // the stored one.
        session.renameAs(ref)
        return session
    }

    private fun ProfileState.renameAs(source: MediaRef) {
        if (source.name.isNotBlank()) {
            media = media?.copy(name = source.name)
        }
    }

    companion object {
        /**
         * Keys are held weakly, so an entry goes once nothing else refers to its key.
         */
        val sharedCache = WeakHashMap<Any, MediaTrackCache>()
    }
}
