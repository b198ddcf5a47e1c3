/*
 * Handles the device settings screen's buttons by kind: closing or opening the delete sheet,
 * reloading, toggling the delete acknowledgement, submitting account deletion, saving the
 * marketing opt-in, refreshing, and clearing name or handle drafts. Deletion checks the password,
 * the typed word and the tick box in that order, and only then launches SettingsCoroutine with the
 * password. The saving and marketingSaving flags are checked first and set before each launch, so
 * a repeat tap does nothing while a flag stays set.
 */
package app.screens

import app.account.DeviceSettingsViewModel
import app.account.LoadFailure
import app.account.RefreshCoroutine
import app.account.SettingsCoroutine
import app.account.Words
import app.account.Clock
import app.account.saveNotificationSettings
import kotlinx.coroutines.launch

import tv.dorvonor.core.net.ApiError
import tv.dorvonor.tv.R

class ProfileActions(
    val model: DeviceSettingsViewModel,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kinds 0 and 1 both close the sheet and wipe the error and the typed password, so a
            // reopened sheet starts empty.
            0 -> {
                model.sheetOpen.value = false
                model.setDeleteError(null)
                model.deletePassword.value = ""
            }
            1 -> {
                model.sheetOpen.value = false
                model.setDeleteError(null)
                model.deletePassword.value = ""
            }
            2 -> model.reload()
            3 -> model.reload()
            4 -> model.sheetOpen.value = true
            5 -> model.deleteUnderstood.value = !model.deleteUnderstood.value
            6 -> {
                val pwd = model.deletePassword
                val errorField = model.deleteErrorField
                // An ongoing delete blocks a new one; saving is set to true just before the launch
                // below.
                if (!model.saving) {
                    model.setDeleteError(null)
                    val invalidInput = ApiError(0, "invalid-input")
                    // Each failed check reports the error and marks the field to focus.
                    if (pwd.value.isEmpty()) {
                        model.setDeleteError(LoadFailure(Words(R.string.d_set_delete_need_password), invalidInput, Clock.nowMillis()))
                        errorField.value = "password"
                    } else if (model.deleteTypedWord.value != "DELETE") {
                        model.setDeleteError(LoadFailure(Words(R.string.d_set_delete_type), invalidInput, Clock.nowMillis()))
                        errorField.value = "word"
                    } else if (!model.deleteUnderstood.value) {
                        model.setDeleteError(LoadFailure(Words(R.string.d_set_delete_tick), invalidInput, Clock.nowMillis()))
                        errorField.value = "understood"
                    } else {
                        model.saving = true
                        val password = pwd.value
                        // The password is read into a local first, so the coroutine uses the value
                        // from the moment of the tap.
                        model.scope.launch { SettingsCoroutine(0, model, password).run() }
                    }
                }
            }
            7 -> model.nameDraft = null
            8 -> {
                val submitting = model.marketingSaving
                val optIn = model.marketing.value
                // Nothing is sent while the opt-in is null or a save is already marked as running.
                if (optIn != null && !submitting.value) {
                    submitting.value = true
                    model.saveFailure = null
                    model.scope.launch { model.saveNotificationSettings(optIn) }
                }
            }
            9 -> {
                model.saveFailure = null
                model.scope.launch(block = RefreshCoroutine(model, 1))
            }
            10 -> model.handleDraft = null
            11 -> model.handleDraft = null
            else -> model.nameDraft = null
        }
    }
}
