/*
 * Saves the notification setting through the API and then sets the marketing, failure and saving
 * fields from the result.
 */
package app.account

import tv.dorvonor.core.net.ApiError
import tv.dorvonor.tv.R

internal suspend fun DeviceSettingsViewModel.saveNotificationSettings(enabled: Boolean) {
    val result = runCatching { api.updateNotifications(!enabled) }
    result.getOrNull()?.let {
        marketing.value = it.marketing
    }
    val throwable = result.exceptionOrNull()
    if (throwable != null) {
        if (handleAccountRequired(throwable)) return
        // On failure the flag is set to the requested value and the error is recorded with the
        // current time; an account-required error returns early and leaves marketingSaving
        // unchanged.
        marketing.value = enabled
        val errorState =
            when {
                throwable is ApiError && throwable.code == "invalid-input" ->
                    Words(R.string.d_set_notify_failed)
                else -> throwable.toErrorState()
            }
        saveFailure = LoadFailure(errorState, throwable, Clock.nowMillis())
    }
    marketingSaving.value = false
}
