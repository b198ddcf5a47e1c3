package app.account

import app.entries.EntryFlagUpdate
import app.entries.EntryRemoval

/**
 * Runs an entry update for [profileId] on the repository's dispatcher: [kind] 0 runs the flag
 * update with `true`, 1 runs it with `false` and any other value runs the removal.
 */
internal class ProfileEntryAction(
    val model: ProfileEntriesModel,
    val profileId: String,
    val kind: Int,
) : suspend () -> Unit {

    /**
     * Any kind other than 0 or 1 runs the removal, so an unexpected value deletes the entry rather
     * than failing.
     */
    override suspend fun invoke() {
        when (kind) {
            0 -> {
                val repository = model.repository
                e7.a_2.q(repository.dispatcher, EntryFlagUpdate(repository, profileId, true, 1))
            }
            1 -> {
                val repository = model.repository
                e7.a_2.q(repository.dispatcher, EntryFlagUpdate(repository, profileId, false, 1))
            }
            else -> {
                val repository = model.repository
                e7.a_2.q(repository.dispatcher, EntryRemoval(repository, profileId, 0))
            }
        }
    }
}
