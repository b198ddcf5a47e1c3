/*
 * Holds the Compose state behind a device settings screen: the handle form, the device list with
 * per-row rename and removal, player options, palette, marketing, account deletion and sign-out.
 * Each network call runs inside a launch on scope, switching to api.chat or account.dispatcher,
 * and its result is written back to mutable state that the screen reads. One shared saving flag
 * guards rename, removal and sign-out, so only one of them runs at a time. The submitting flag
 * guards handle changes. Failures of these calls pass through handleAccountRequired first, and
 * only other errors are recorded as a LoadFailure or a message.
 */
package app.account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import app.actions.AccountRepository as Account
import app.browse.SignedOutAction
import app.info.DeviceInfo
import app.fonts.FontResultNode
import app.screens.ProfileActions
import app.theme.ThemePalette
import app.ui.ColorPalette
import androidx.compose.runtime.mutableStateOf as stateOf
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.DeviceList
import tv.dorvonor.core.net.PlayerOptions
import tv.dorvonor.core.net.normaliseHandle
import tv.dorvonor.tv.R

class DeviceSettingsViewModel(
    val api: FontResultNode,
    private val account: Account,
    private val host: PlayCloseTask,
    val scope: CoroutineScope,
    val onSignedOut: SignedOutAction,
) {
    var profileError by mutableStateOf<LoadFailure?>(null)
    /**
     * submitHandle refuses an input equal to this value, and replaces it with the server's handle
     * after a successful change.
     */
    var currentHandle by mutableStateOf<String?>(null)
    var renameTarget by mutableStateOf<Device?>(null)
    var handleInput by mutableStateOf("")
    var submitting by mutableStateOf(false)
    var handleError by mutableStateOf<LoadFailure?>(null)

    /** Signs out on "account-required" and reports it as handled; cancellation is passed on. */
    fun handleAccountRequired(error: Throwable): Boolean {
        // Rethrown so a cancelled coroutine ends instead of being shown as an error.
        if (error is CancellationException) throw error
        // Returns true only for this ApiError code, after onSignedOut has run, so callers skip
        // recording the failure.
        if (error is ApiError && error.code == "account-required") {
            onSignedOut()
            return true
        }
        return false
    }

    fun submitHandle() {
        // A second submit while one is in flight is ignored.
        if (submitting) return
        handleError = null
        // Both error fields are cleared before validating, so a stale error never stays next to a
        // new result.
        handleFailure = null
        val value = normaliseHandle(handleInput)
        // A null from normaliseHandle refuses the input locally, and no request is sent.
        if (value == null) {
            handleError = LoadFailure(Words(res = R.string.d_set_handle_format), ApiError(0, "invalid-input"), Clock.nowMillis())
            return
        }
        // The normalised value is compared, so an input that normalises to the current handle is
        // refused. While currentHandle is still null, any valid handle passes.
        if (value == currentHandle) {
            handleError = LoadFailure(Words(res = R.string.d_set_handle_same), ApiError(0, "invalid-input"), Clock.nowMillis())
            return
        }
        submitting = true
        scope.launch {
            runCatching { withContext(api.chat) { api.updateMe(UpdateMe(handle = SetString(value))) } }
                .onSuccess { updated ->
                    currentHandle = updated.handle
                    handleInput = ""
                    handleError = null
                }
                .onFailure { error ->
                    if (!handleAccountRequired(error)) {
                        handleError = LoadFailure(toErrorState(error), error, Clock.nowMillis())
                    }
                }
            // Reached after success or an ordinary failure, and re-enables submitting.
            submitting = false
        }
    }

    var handleFailure by mutableStateOf<Throwable?>(null)
    var deviceSaving by mutableStateOf<Device?>(null)
    var handleSaving by mutableStateOf<Boolean?>(false)
    var devicesLoaded by mutableStateOf<DeviceList?>(null)
    var devices by mutableStateOf<DeviceList?>(null)
    var saveFailure by mutableStateOf<LoadFailure?>(null)
    var saving by mutableStateOf(false)
    var nameError by mutableStateOf<LoadFailure?>(null)
    var renameSuccess by mutableStateOf<Device?>(null)
    var handleDraft by mutableStateOf<String?>(null)
    var nameInput by mutableStateOf("")
    var nameDraft by mutableStateOf<String?>(null)
    var loading by mutableStateOf(false)
    var deviceNameInput by mutableStateOf("")
    var deviceNameHint by mutableStateOf("")
        private set
    var pinVisible by mutableStateOf(false)
    var pinSaving by mutableStateOf(false)
    var deviceError by mutableStateOf<LoadFailure?>(null)
    var deviceNotice by mutableStateOf<Words?>(null)
    /**
     * Read once from host.context when the model is built.
     */
    var deviceInfo by mutableStateOf(DeviceInfo.read(host.context))
    var playerOptions by mutableStateOf(PlayerOptions.read(host.context))
        /**
         * Only updatePlayerOptions changes this.
         */
        private set

    fun updatePlayerOptions(v: PlayerOptions.Values) {
        // The cleaned value is both kept and written, so the state and the stored options match.
        playerOptions = PlayerOptions.clean(v)
        PlayerOptions.write(host.context, playerOptions)
    }

    suspend fun loadDevices() {
        val result = runCatching { withContext(api.chat) { api.deviceList() } }
        if (result.isSuccess) {
            // The list is replaced only on success, so a failed reload keeps the last list on
            // screen.
            devices = result.getOrNull()
            saveFailure = null
        }
        val error = result.exceptionOrNull()
        // An account-required failure signs out without setting saveFailure.
        if (error != null && !handleAccountRequired(error)) {
            saveFailure = LoadFailure(toErrorState(error), error, Clock.nowMillis())
        }
    }

    fun renameDevice(d: Device) {
        // Does nothing while another save runs or before the list has loaded.
        if (!saving && devices != null) {
            val name = nameInput.trim()
            // The trimmed name must have 1 to 40 characters: "  Lounge  " becomes "Lounge" (6) and
            // passes, while a 41-character name is refused without a request.
            if (name.isEmpty() || name.length > 40) {
                nameError = LoadFailure(Words(res = R.string.d_set_device_name_bad), ApiError(0, "invalid-input"), Clock.nowMillis())
                return
            }
            saving = true
            nameError = null
            scope.launch {
                // On success the list is reloaded in the same coroutine, so saving stays true
                // until the reload ends.
                runCatching { withContext(api.chat) { api.renameDevice(d.id, name) } }
                    .onSuccess { loadDevices() }
                    .onFailure { error ->
                        if (!handleAccountRequired(error)) {
                            nameError = LoadFailure(toErrorState(error), error, Clock.nowMillis())
                        }
                    }
                // A failed reload sets saveFailure, not nameError, so the rename field still
                // closes below.
                saving = false
                // A saved name closes the screen's rename field, as Cancel does.
                if (nameError == null) cancelRename()
            }
        }
    }

    // The screen's device rows: which one shows its rename field or its removal confirmation.
    val renamingDeviceId = stateOf<String?>(null)
    /**
     * Holds at most one id at a time, as does renamingDeviceId.
     */
    val removingDeviceId = stateOf<String?>(null)
    /** The device whose rename button takes the focus back once its row is redrawn. */
    val focusTarget = stateOf<String?>(null)
    /** The last notice or failure shown at the top of the screen. */
    val message = stateOf<Words?>(null)
    /** The delete-account sheet. */
    val sheetOpen = stateOf(false)

    fun isSaving(): Boolean = saving
    fun isLoading(): Boolean = loading
    fun deviceList(): DeviceList? = devices

    fun startRename(d: Device) {
        // Each of startRename and requestRemove clears the other id, so a row never shows both a
        // rename field and a removal confirmation.
        removingDeviceId.value = null
        renamingDeviceId.value = d.id
        // The field starts with the device's current name.
        nameInput = d.name
        nameError = null
    }

    fun updateNameDraft(name: String) {
        nameInput = name
    }

    fun saveName(d: Device) {
        renameDevice(d)
        scope.launch {
            // Waits for the rename coroutine to finish. If renameDevice refused the name locally,
            // saving is already false, so the refusal shows at once. If another save was running,
            // this waits for that save.
            snapshotFlow { saving }.first { !it }
            // On success nameError is null, so this also clears an earlier notice.
            message.value = nameError?.words
        }
    }

    fun cancelRename() {
        // Hands the row id to restoreFocus so focus returns to its rename button. It is null when
        // no row was being renamed.
        focusTarget.value = renamingDeviceId.value
        renamingDeviceId.value = null
        nameError = null
    }

    fun requestRemove(d: Device) {
        renamingDeviceId.value = null
        removingDeviceId.value = d.id
    }

    fun cancelRemove() {
        removingDeviceId.value = null
    }

    /** Removes [d] from the account, then reloads the list. */
    fun removeDevice(d: Device) {
        // Uses the same saving flag as rename and sign-out.
        if (saving) return
        saving = true
        scope.launch {
            runCatching { withContext(api.chat) { api.removeDevice(d.id) } }
                .onSuccess {
                    // The confirmation closes only on success. A failure leaves it open and shows
                    // the error as the message.
                    removingDeviceId.value = null
                    message.value = Words(R.string.d_set_device_removed, listOf(d.name))
                    loadDevices()
                }
                .onFailure { error -> if (!handleAccountRequired(error)) message.value = toErrorState(error) }
            saving = false
        }
    }

    suspend fun restoreFocus(focusRequester: FocusRequester) {
        // One-shot: the target is cleared before focusing, so a later call does nothing until
        // cancelRename sets it again.
        if (focusTarget.value == null) return
        focusTarget.value = null
        // Any exception from requestFocus is dropped, and the target has already been cleared.
        runCatching { focusRequester.requestFocus() }
    }

    /** News and offers, saved at once; a failure puts the switch back. */
    val marketing = stateOf<Boolean?>(null)
    val marketingSaving = stateOf(false)

    fun toggleMarketing() = ProfileActions(this, 8)()

    /** The app's palette, kept on the device. */
    fun setPalette(palette: ColorPalette) {
        // The shared state changes first, so the palette applies before it is stored.
        ThemePalette.state.value = palette
        // Stores the palette's name under "palette" in the "settings" preferences. apply() writes
        // in the background.
        host.context.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE).edit().putString("palette", palette.name).apply()
    }

    // Deleting the account: the password, the typed word and the box, checked before anything is sent.
    val deletePassword = stateOf("")
    val deleteTypedWord = stateOf("")
    val deleteUnderstood = stateOf(false)
    val deleteError = stateOf<LoadFailure?>(null)

    fun setDeleteError(failure: LoadFailure?) {
        deleteError.value = failure
    }

    /**
     * Failures shown through this go to the delete-account sheet's error.
     */
    fun showFailure(failure: LoadFailure) = setDeleteError(failure)

    fun closeSheet() = ProfileActions(this, 0)()

    /** Checks the password, the typed word and the box, then deletes the account (SettingsCoroutine 0). */
    fun deleteAccount() = ProfileActions(this, 6)()

    /** The field the last refusal points at ("password", "word" or "understood"). */
    val deleteErrorField = stateOf<String?>(null)

    /** When the handle may change again (SettingsCoroutine 1), and the notice of the last change. */
    val handleCooldown = stateOf<Long?>(null)
    val handleNotice = stateOf<Words?>(null)

    /** Loads the account's handle and notifications again. */
    fun reload() {
        // Two independent launches: neither waits for the other, and each one succeeds or fails on
        // its own.
        scope.launch(block = StatusSyncCoroutine(this, 0))
        scope.launch(block = StatusSyncCoroutine(this, 1))
    }

    /** Signs out: leaves any room, ends the session on the server (AccountTask 3), and the app returns to sign-in. */
    fun signOut() {
        // Ignored while a rename or removal is saving.
        if (saving) return
        saving = true
        scope.launch {
            runCatching { withContext(account.dispatcher) { app.actions.AccountTask(account, 3)() } }
                .onSuccess { onSignedOut() }
                .onFailure { error -> if (!handleAccountRequired(error)) message.value = toErrorState(error) }
            saving = false
        }
    }
}
