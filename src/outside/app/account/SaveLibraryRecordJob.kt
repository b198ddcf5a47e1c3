/*
 * Runs one of three suspend library-record jobs against a shared ProfileState, chosen by
 * switchIndex. Each job calls a repository fetch on the repository dispatcher and wraps the
 * outcome in a Result. Only a success writes into owner state. The revision from a loaded record
 * is kept in lastUpdated and sent with the next update.
 */
package app.account

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import tv.dorvonor.tv.R

// Library record work for a title: case 0 loads the record, case 1 loads the flag,
// the other cases toggle the saved state and report a failure to the user.
internal class SaveLibraryRecordJob(
    private val owner: ProfileState,
    private val switchIndex: Int,
) {
    suspend fun run() = when (switchIndex) {
        0 -> saveRecord()
        1 -> saveFlag()
        else -> updateRecord()
    }

    private suspend fun saveRecord() {
        val svc = owner.repository
        val result = try {
            Result.success(withContext(svc.dispatcher) { fetchRecord(svc, owner.profileId, owner.mediaRef, 1) })
        } catch (error: Throwable) {
            Result.failure(error)
        }
        // A load failure is dropped, so state changes only on success.
        result.onSuccess { rec ->
            owner.loadingState.value = rec.saved
            owner.lastUpdated = rec.revision
        }
    }

    private suspend fun saveFlag() {
        val svc = owner.repository
        val result = try {
            Result.success(withContext(svc.dispatcher) { fetchFlag(svc, owner.profileId, owner.mediaRef, 0) })
        } catch (error: Throwable) {
            Result.failure(error)
        }
        result.onSuccess { saved -> owner.errorState.value = saved }
    }

    private suspend fun updateRecord() {
        val svc = owner.repository
        val mu = owner.mutex
        val state = owner.loadingState
        val result = try {
            // Requests the opposite of the current state; null counts as not saved, so it asks for
            // true.
            val next = state.value != true
            Result.success(
                withContext(svc.dispatcher) { fetchUpdate(svc, owner.profileId, owner.mediaRef, next, owner.lastUpdated) },
            )
        } catch (error: Throwable) {
            Result.failure(error)
        }
        result.onSuccess { rec ->
            state.value = rec.saved
            owner.lastUpdated = rec.revision
            // The listener fires only after the new state and revision are stored.
            owner.listener()
        }
        result.exceptionOrNull()?.let { err ->
            if (err is CancellationException) throw err
            owner.dataState.value = LoadFailure(
                Words(R.string.d_library_failed_change),
                err,
                clock(),
            )
            // The counter goes up by one for each failed toggle.
            mu.value = mu.value + 1
        }
        // The selection is cleared after both success and failure.
        owner.selectionState.value = null
    }
}
