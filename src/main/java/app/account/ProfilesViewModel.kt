/*
 * Keeps the editable profile list, plus a draft for the one selected profile ("new" while
 * creating) and its PIN form. Saves go through saveProfile, which holds busy while its block runs
 * and passes any failure to recoverFromConflict. Every change to the list is sent out through
 * onProfiles as a copy. beginEdit resets the form and starts a background fetch of lastProfile,
 * cancelling any earlier fetch.
 */
package app.account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.actions.AccountTask
import tv.dorvonor.core.net.Avatar
import app.actions.AccountRepository as Account
import app.icons.PickAvatar as AvatarIcons
import app.account.Problem as PinRejected
import app.account.Clear as PinRemoval
import app.account.SetPin as PinUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.validPin
import tv.dorvonor.tv.R

class ProfilesViewModel(
    val account: Account,
    initial: List<Profile>,
    private val scope: CoroutineScope,
    internal val onProfiles: (List<Profile>) -> Unit,
    val onSignedOut: () -> Unit,
) {
    /**
     * Only the latest beginEdit fetch is kept, and it is cancelled when a new edit starts.
     */
    private var profileJob: Job? = null
    /**
     * Seeded with the initial profiles. As a snapshot list, its changes are seen by Compose.
     */
    internal val profiles = SnapshotStateList<Profile>().also { it.addAll(initial) }
    private var lastProfile by mutableStateOf<Profile?>(null)
    var selectedId by mutableStateOf<String?>(null)
    var busy by mutableStateOf(false)
        private set
    var message by mutableStateOf<Msg?>(null)

    /** Reloads the profile list after a conflict so the form matches the server again. */
    internal suspend fun recoverFromConflict(error: Throwable) {
        // An account-required error signs out and stops here.
        if (ErrorMessages.isAccountRequired(error)) {
            onSignedOut()
            return
        }
        message = ErrorMessages.toErrorMessage(error)
        // Only "profile-conflict" and "profile-not-found" trigger a reload. Any other error just
        // shows its message.
        if (error !is ApiError || error.code != "profile-conflict" && error.code != "profile-not-found") {
            return
        }
        runCatching { withContext(account.dispatcher) { account.profiles() } }.onSuccess { current ->
            profiles.clear()
            profiles.addAll(current.profiles)
            onProfiles(profiles.toList())
            // Skipped while creating a new profile.
            selectedId?.takeUnless { it == "new" }?.let { id ->
                val profile = current.profiles.firstOrNull { it.id == id }
                if (profile != null) {
                    // Keep what the user typed, take the rest from the server.
                    data = ProfileDraft(
                        name = profile.name,
                        avatarId = AvatarIcons.currentAvatarId(profile),
                        avatarColor = profile.avatarColor,
                        homeRegion = profile.homeRegion,
                    ).copy(name = data.name, avatarId = data.avatarId)
                } else if (selectedId != "new") {
                    // The selected profile is gone on the server, so the selection is dropped.
                    selectedId = null
                }
            }
        }
    }

    internal fun upsertProfile(profile: Profile) {
        // Replaces the entry with the same id in place, or appends a new one.
        val at = profiles.indexOfFirst { it.id == profile.id }
        if (at >= 0) profiles[at] = profile else profiles.add(profile)
        onProfiles(profiles.toList())
    }

    var dialog by mutableStateOf<Notice?>(null)
    private var pinPrompt by mutableStateOf<Notice?>(null)
    var pinVisible by mutableStateOf(false)
    var pin by mutableStateOf("")
    var repeatPin by mutableStateOf("")
    var currentPin by mutableStateOf("")
    var pinError by mutableStateOf<Msg?>(null)

    val selectedProfile: Profile?
        get() = selectedId?.takeUnless { it == "new" }?.let { id -> profiles.firstOrNull { it.id == id } }

    fun beginEdit(profile: Profile?) {
        message = null
        dialog = null
        pinVisible = false
        pin = ""
        repeatPin = ""
        currentPin = ""
        pinError = null
        if (profile == null) {
            selectedId = "new"
            // First colour no profile uses yet, else cycle through the palette.
            val free = PickerOptions.hexColours.firstOrNull { colour -> profiles.none { it.avatarColor?.lowercase() == colour } }
            data = ProfileDraft(
                name = "",
                avatarId = null,
                avatarColor = free ?: PickerOptions.hexColours[profiles.size % PickerOptions.hexColours.size],
                homeRegion = null,
            )
        } else {
            selectedId = profile.id
            data = ProfileDraft(
                name = profile.name,
                avatarId = AvatarIcons.currentAvatarId(profile),
                avatarColor = profile.avatarColor,
                homeRegion = profile.homeRegion,
            )
        }
        // Only one fetch runs, and an earlier edit's result cannot overwrite this one.
        profileJob?.cancel()
        pinPrompt = null
        profileJob = scope.launch {
            runCatching { withContext(account.dispatcher) { account.profiles() } }
                .onSuccess { current -> lastProfile = current.profiles.firstOrNull { it.id == selectedId } }
        }
    }

    var data by mutableStateOf(ProfileDraft("", null, null, null))

    fun saveProfile(block: suspend () -> Unit) {
        // busy stays true until the block and any conflict reload have finished.
        busy = true
        scope.launch {
            runCatching { block() }.onFailure { recoverFromConflict(it) }
            busy = false
        }
    }

    fun submitPin(remove: Boolean) {
        val profile = selectedProfile
        // Nothing happens with no saved profile selected (including "new") or while busy.
        if (profile == null || busy) return
        pinError = null
        dialog = null
        val pinEnabled = profile.pinEnabled
        val newPin = pin
        val repeat = repeatPin
        val current = currentPin
        // An enabled PIN must be confirmed with the current one before any change.
        val change = when {
            pinEnabled && !validPin(current) -> PinRejected(Msg(R.string.pkga_pin_current))
            remove -> if (pinEnabled) PinRemoval(current) else PinRejected(Msg(R.string.pkga_pin_none))
            !validPin(newPin) -> PinRejected(Msg(R.string.pkga_pin_four))
            newPin != repeat -> PinRejected(Msg(R.string.pkga_pin_mismatch))
            else -> PinUpdate(newPin, if (pinEnabled) current else null)
        }
        // A refusal is shown at once, and nothing is sent.
        if (change is PinRejected) {
            pinError = change.msg
            return
        }
        saveProfile {
            app.player.SessionFlow.updatePin(change, this, profile)
        }
    }

    /** The profiles as they stand, for the manage screen. */
    val list: List<Profile> get() = profiles

    /** The avatars the picker offers (AccountTask 6, LoadProfileData's loadAvatars). */
    val selectedAvatars = mutableStateOf<List<Avatar>>(emptyList())

    /** The account's profile limit, as the profile list last gave it. */
    val pageLimit = mutableStateOf<Int?>(null)

    fun updateDraft(d: ProfileDraft) {
        data = d
    }

    /** The delete task that ActionDispatcher 19 runs: deletes [profile] and drops it from the list. */
    internal suspend fun deleteProfile(profile: Profile) {
        // If the delete throws, the lines below do not run and the list is unchanged.
        withContext(account.dispatcher) { app.ui.MultiTask(22, account, profile).invoke() }
        profiles.removeAll { it.id == profile.id }
        onProfiles(profiles.toList())
        // The deleted profile can no longer be the selection.
        selectedId = null
    }
}
