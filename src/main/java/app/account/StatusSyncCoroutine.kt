/*
 * Refreshes parts of a DeviceSettingsViewModel through its api on the api's dispatcher, chosen by
 * mode. Mode 0 reads the handle status and stores the current handle and the time a handle-change
 * wait ends; a failure leaves state unchanged. Other modes read notification settings into
 * marketing. They record a LoadFailure with a message and time unless handleAccountRequired takes
 * the error.
 */
package app.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.tv.R

class StatusSyncCoroutine(
    private val viewModel: DeviceSettingsViewModel,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                runCatching {
                    val api = viewModel.api
                    withContext(api.dispatcher) { api.fetchHandleStatus() }
                }.onSuccess { status ->
                    viewModel.currentHandle = status.handle
                    var expiry: Long? = null
                    // changeInMs is an offset from now, so 60000 at now 1000 gives 61000, while
                    // zero or less leaves null and clears the cooldown.
                    if (status.changeInMs > 0L) {
                        expiry = status.changeInMs + Clock.nowMillis()
                    }
                    viewModel.handleCooldown.value = expiry
                }
            }
            else -> {
                val result = runCatching {
                    val api = viewModel.api
                    withContext(api.dispatcher) { api.fetchNotifications() }
                }
                result.onSuccess { notifications ->
                    viewModel.marketing.value = notifications.marketing
                }
                val error = result.exceptionOrNull()
                if (error != null && !viewModel.handleAccountRequired(error)) {
                    val message = if (error is ApiError && error.code == "invalid-input") {
                        Words(R.string.d_set_notify_failed)
                    } else {
                        toErrorState(error)
                    }
                    viewModel.saveFailure = LoadFailure(message, error, Clock.nowMillis())
                }
            }
        }
    }
}
