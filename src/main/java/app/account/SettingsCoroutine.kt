/*
 * Runs one account-settings request picked by kind and writes the outcome back into
 * DeviceSettingsViewModel. Kind 0 deletes the account using input as the password. Any other kind
 * changes the handle to input. On failure, API error codes are mapped to localized Words, wrapped
 * in a timestamped LoadFailure and shown through the view model. The view model's own "account
 * required" handling goes first and ends the run when it claims the error.
 */
package app.account

import java.text.DateFormat
import java.util.Date
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.HandleStatus
import tv.dorvonor.tv.R

class SettingsCoroutine(
    private val kind: Int,
    private val viewModel: DeviceSettingsViewModel,
    private val input: String
) {
    suspend fun run() {
        // Only 0 selects deletion; every other value, including negatives, changes the handle.
        when (kind) {
            0 -> deleteAccount()
            else -> changeHandle()
        }
    }

    private suspend fun deleteAccount() {
        val vm = viewModel
        val api = vm.api
        try {
            api.deleteAccount(input, vm.deleteTypedWord.value, vm.deleteUnderstood.value)
        } catch (e: Throwable) {
            // When the view model treats the error as "account required", none of the fields below
            // are touched.
            if (vm.handleAccountRequired(e)) return
            vm.saving = false
            // The typed password is cleared after every failed attempt, whatever the cause.
            vm.deletePassword.value = ""
            val words = if (e is ApiError) {
                when (e.code) {
                    "invalid-password" -> Words(R.string.d_set_delete_password)
                    "confirm-required" -> Words(R.string.d_set_delete_type)
                    "understood-required" -> Words(R.string.d_set_delete_tick)
                    "invalid-input" -> Words(R.string.d_set_delete_input)
                    "provider-unavailable" -> Words(R.string.d_set_delete_billing)
                    else -> if (e.status == 502) {
                        Words(R.string.d_set_delete_billing)
                    } else {
                        toErrorState(e)
                    }
                }
            } else {
                toErrorState(e)
            }
            val failure = LoadFailure(words, e, Clock.nowMillis())
            vm.showFailure(failure)
            // Picks which input the screen marks as wrong. Only the confirm-word and checkbox
            // codes point elsewhere; everything else, including non-API errors, points at the
            // password.
            vm.deleteErrorField.value = when ((e as? ApiError)?.code) {
                "confirm-required" -> "word"
                "understood-required" -> "understood"
                else -> "password"
            }
            return
        }
        // The password is cleared before signing out.
        vm.deletePassword.value = ""
        vm.onSignedOut()
    }

    private suspend fun changeHandle() {
        val vm = viewModel
        val api = vm.api
        val status: HandleStatus = try {
            api.changeHandle(input)
        } catch (t: Throwable) {
            if (vm.handleAccountRequired(t)) return
            // A cooldown error tells when the next change is allowed.
            if (t is ApiError && t.code == "handle-cooldown") {
                // A cooldown is only stored when the body carries a positive numeric retryAt. A
                // missing or zero value leaves the current cooldown unchanged.
                val retryAt = (t.body?.opt("retryAt") as? Number)?.toLong()
                if (retryAt != null && retryAt > 0L) {
                    vm.handleCooldown.value = retryAt
                }
            }
            val words = if (t is ApiError) {
                when (t.code) {
                    "handle-reserved" -> Words(R.string.d_set_handle_reserved)
                    "handle-bad-format", "invalid-input" -> Words(R.string.d_set_handle_format)
                    "handle-held" -> Words(R.string.d_set_handle_held)
                    "handle-taken" -> Words(R.string.d_set_handle_taken)
                    "handle-cooldown" -> {
                        // For example, a retryAt of a future epoch millisecond becomes a
                        // medium-style date in the default locale inside the "next change" text.
                        // Without one, the "only once" text is used.
                        val retryAt = (t.body?.opt("retryAt") as? Number)?.toLong() ?: 0L
                        if (retryAt > 0L) {
                            val date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(retryAt))
                            Words(R.string.d_set_handle_next, listOf(date))
                        } else {
                            Words(R.string.d_set_handle_once)
                        }
                    }
                    else -> toErrorState(t)
                }
            } else {
                toErrorState(t)
            }
            // The handle path reports through handleError and clears loading, whereas the delete
            // path uses showFailure and saving.
            vm.handleError = LoadFailure(words, t, Clock.nowMillis())
            vm.loading = false
            return
        }
        vm.handleInput = ""
        vm.currentHandle = status.handle
        // The cooldown end is absolute. A changeInMs of 86,400,000 gives now plus one day, and 0
        // clears it to null.
        vm.handleCooldown.value =
            if (status.changeInMs > 0L) Clock.nowMillis() + status.changeInMs else null
        vm.handleNotice.value = Words(R.string.d_set_handle_changed, listOf(status.handle))
        vm.loading = false
    }
}
