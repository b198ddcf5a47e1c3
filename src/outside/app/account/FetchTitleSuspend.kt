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
     * Mode 0: loads the title for a progress item, and saved stays null.
     */
    constructor(store: Mutex, progress: Progress, profile: ProfileContext) : this(store, 0, progress, null, profile)

    /**
     * Mode 1: loads the title for a saved item, and progress stays null.
     */
    constructor(store: Mutex, saved: Saved, profile: SavedContext) : this(store, 1, null, saved, profile)

    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return if (mode == 0) fetchFromProgress() else fetchFromSaved()
    }

    // Any failure while loading yields null instead of an entry.
    private suspend fun fetchFromProgress(): Any? {
        // This cast holds because the mode-0 constructor is the only one that pairs progress with
        // a ProfileContext.
        val p = profile as ProfileContext
        val pr = progress!!
        // Loads that share this mutex run one at a time.
        return store.withLock {
            runCatching {
                val title = p.repository.loadTitle(pr.type, pr.id, p.profileId)
                ProgressTitle(pr, title)
            }.getOrNull()
        }
    }

    // Any failure while loading keeps the entry, with a null title.
    private suspend fun fetchFromSaved(): Any? {
        val p = profile as SavedContext
        val s = saved!!
        return store.withLock {
            val title = runCatching {
                p.repository.loadTitle(s.type, s.id, p.profileId)
            }.getOrNull()
            SavedTitle(s, title)
        }
    }
}
