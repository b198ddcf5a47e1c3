/*
 * Runs per-device callbacks for the device settings list by kind: kinds 0 and 1 rename the device,
 * 2 opens the handle draft, 3 starts DeviceCoroutine, and any other kind opens the name draft.
 */
package app.screens

import app.account.DeviceSettingsViewModel
import app.jobs.DeviceCoroutine

import tv.dorvonor.core.net.Device

class DeviceActions(
    val model: DeviceSettingsViewModel,
    val device: Device,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> model.renameDevice(device)
            1 -> model.renameDevice(device)
            2 -> {
                val id = device.id
                // Kind 2 and the default branch mirror each other: one draft takes the device id,
                // the other is cleared, and both errors are reset.
                model.setHandleDraft(id)
                model.setNameDraft(null)
                model.nameInput.value = device.name
                model.setNameError(null)
                model.deviceError.value = null
            }
            3 -> {
                // This is skipped while a load runs or before devices exist; loading is set before
                // the job starts.
                if (!model.loading && model.devices != null) {
                    model.setLoading(true)
                    model.setNameError(null)
                    model.deviceError.value = null
                    y9.z_2.s(model.scope, null, DeviceCoroutine(model, device, null, 11), 3)
                }
            }
            else -> {
                val id = device.id
                model.setNameDraft(id)
                model.setHandleDraft(null)
                model.setNameError(null)
                model.deviceError.value = null
            }
        }
    }
}
