/*
 * Wraps a device reload of a DeviceSettingsViewModel as a suspend function of a CoroutineScope.
 */
package app.account

import kotlinx.coroutines.CoroutineScope

class RefreshCoroutine(
    private val viewModel: DeviceSettingsViewModel,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadDevices()
    }
}
