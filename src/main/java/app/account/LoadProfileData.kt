/*
 * Loads avatars and profiles for ProfilesViewModel by running AccountTask on the account's
 * dispatcher and casting its result. If this fails, avatars fall back to defaults, and an
 * account-required error on profiles signs the user out.
 */
package app.account

import kotlinx.coroutines.withContext
import app.actions.AccountTask
import tv.dorvonor.core.net.Avatar
import tv.dorvonor.core.net.Profiles

internal suspend fun ProfilesViewModel.loadAvatars() {
    val remote =
        runCatching {
            val callAccount = account
            withContext(callAccount.dispatcher) { AccountTask(callAccount, 6)() } as List<Avatar>
        }.getOrDefault(emptyList())
    // Any failure, including a failed cast, gives an empty list and so the defaults; member-only
    // avatars are always dropped.
    selectedAvatars.value = (remote.ifEmpty { AvatarDefaults.defaultAvatars }).filter { !it.memberOnly }
}

private suspend fun ProfilesViewModel.loadProfiles() {
    runCatching {
        val callAccount = account
        withContext(callAccount.dispatcher) { AccountTask(callAccount, 5)() } as Profiles
    }.onSuccess { result ->
        if (selectedId == null) {
            pageLimit.value = result.limit
            profiles.clear()
            profiles += result.profiles
            onProfiles(profiles.toList())
        }
    }.onFailure { failure ->
        if (ErrorMessages.isAccountRequired(failure)) {
            onSignedOut()
        }
    }
}
