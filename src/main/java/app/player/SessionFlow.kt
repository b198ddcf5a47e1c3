package app.player

import app.account.Clear as ClearPinEvent
import app.account.ErrorMessages
import app.account.FormEvent
import app.account.Notice
import app.account.Problem as ProblemEvent
import app.account.ProfileDraft
import app.account.ProfileException
import app.account.ProfileHelper
import app.account.ProfilesViewModel
import app.account.SetPin
import app.actions.AccountTask
import app.actions.PinTask
import app.actions.ProfileTask
import app.account.ErrorMessages as FailureMessages
import app.runtime.ValueProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.deviceMoved
import tv.dorvonor.tv.R

internal object SessionFlow {
    suspend fun runSession(owner: AccountViewModel, block: suspend () -> Session): Session = try {
        block()
    } catch (failure: Exception) {
        // Recovery is chosen by the error. An ApiError with one of the three listed codes reruns
        // the account request, and a failure there becomes null. Anything else goes through
        // deviceMoved.
        val moved = when {
            failure !is ApiError ||
                failure.code !in listOf("already-verified", "code-required", "device-not-found") ->
                deviceMoved(failure, ValueProvider(18) as () -> Session?)
            else -> runCatching {
                val account = owner.account
                withContext(account.context) { AccountTask(account, 4)() as Session }
            }.getOrNull()
        }
        // When recovery yields nothing, the original failure is rethrown, not the recovery's own
        // error.
        moved ?: throw failure
    }

    suspend fun renameProfile(owner: AccountViewModel, profile: Profile, name: String): Any? {
        val account = owner.account
        return withContext(account.context) { ProfileTask(account, profile, name, 2)() }
    }

    suspend fun signIn(owner: AccountViewModel, email: String, password: String): Session {
        val account = owner.account
        return withContext(account.context) { ProfileTask(account, email, password, 3)() as Session }
    }

    /**
     * Add a new profile or apply changes to an existing one, then show a
     * notice and clear the selection; failures are handed to the view model.
     */
    suspend fun saveProfile(profile: Profile?, vm: ProfilesViewModel, draft: ProfileDraft) {
        try {
            val account = vm.account
            val saved = if (profile == null) {
                ProfileHelper.createProfile(account, draft)
            } else {
                ProfileHelper.saveProfile(account, profile, draft)
            }
            vm.upsertProfile(saved)
            vm.dialog = (
                Notice(
                    if (profile != null) {
                        R.string.pkga_profile_saved
                    } else {
                        R.string.pkga_profile_added
                    },
                    saved.name,
                )
            )
            vm.selectedId = null
        } catch (failure: ProfileException) {
            // Keep the profile the failure carries in the list.
            vm.upsertProfile(failure.saved)
            // A profile being added is selected as "new". On failure the selection moves to the id
            // of the profile the failure carries.
            if (vm.selectedId == "new") vm.selectedId = failure.saved.id
            vm.recoverFromConflict(failure.error)
        } catch (failure: Exception) {
            // Cancellation is rethrown so a cancelled save is never reported as a failure.
            if (failure is CancellationException) throw failure
            vm.recoverFromConflict(failure)
        }
    }

    /**
     * Apply a PIN change: set, clear, or treat something else as a no-op.
     * On success the PIN fields clear and the list row updates; on failure
     * the error is shown and, when a PIN is required, the profile is marked
     * as having one.
     */
    suspend fun updatePin(
        event: FormEvent,
        vm: ProfilesViewModel,
        profile: Profile,
    ) {
        try {
            val account = vm.account
            // Only SetPin marks the profile as having a PIN and picks the saved notice. A clear
            // event takes the removed path.
            val isSet = event is SetPin
            when (event) {
                is SetPin -> {
                    withContext(account.context) { PinTask(account, profile.id, event.pin, event.currentPin, 0)() }
                }
                is ClearPinEvent -> {
                    withContext(account.context) { ProfileTask(account, profile.id, event.currentPin, 1)() }
                }
                is ProblemEvent -> return
            }
            vm.upsertProfile(
                profile.copy(pinEnabled = isSet),
            )
            vm.dialog = (
                Notice(
                    if (isSet) {
                        R.string.pkga_pin_saved
                    } else {
                        R.string.pkga_pin_removed
                    },
                    profile.name,
                )
            )
            // All PIN fields clear only after success. On failure only currentPin is cleared, so
            // the new PIN entries stay.
            vm.pin = ""
            vm.repeatPin = ""
            vm.currentPin = ""
            vm.pinError = null
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            // An account-required error signs out instead of showing a PIN error.
            if (ErrorMessages.isAccountRequired(failure)) {
                vm.onSignedOut()
            } else {
                vm.pinError = FailureMessages.toErrorMessage(failure)
                vm.currentPin = ""
                // A "pin-required" error marks the row as having a PIN, whatever the local profile
                // said.
                if (failure is ApiError && failure.code == "pin-required") {
                    vm.upsertProfile(
                        profile.copy(pinEnabled = true),
                    )
                }
            }
        }
    }
}
