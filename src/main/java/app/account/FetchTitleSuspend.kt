package app.account

import app.account.ContinueItem as ProgressTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.Saved

// What is in the build of this file: mode 0, a continue-watching entry's title (the home's rail,
// RailController); mode 1, a saved entry's, stays out (src/outside/app/account/FetchTitleSuspend.kt,
// see the README) and gives null here.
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

    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return if (mode == 0) fetchFromProgress() else null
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
}
