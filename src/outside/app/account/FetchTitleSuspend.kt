/*
 * Loads the title for a saved entry while holding a shared Mutex, so loads that share the lock run
 * one at a time. It then wraps the entry with its title as a SavedTitle.
 */
package app.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.Saved

internal class FetchTitleSuspend private constructor(
    private val store: Mutex,
    private val mode: Int,
    private val progress: Progress?,
    private val saved: Saved?,
    private val profile: Any
) {
    /**
     * This is the only non-private constructor, and it fixes mode at 1, so invoke takes the
     * saved-entry path.
     */
    constructor(store: Mutex, saved: Saved, profile: SavedContext) : this(store, 1, null, saved, profile)

    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return if (mode == 0) fetchFromProgress() else fetchFromSaved()
    }

    // Any failure while loading keeps the entry, with a null title.
    private suspend fun fetchFromSaved(): Any? {
        val p = profile as SavedContext
        // saved is set whenever mode is 1, since this constructor supplies both.
        val s = saved!!
        return store.withLock {
            val title = runCatching {
                p.repository.loadTitle(s.type, s.id, p.profileId)
            }.getOrNull()
            SavedTitle(s, title)
        }
    }
}
