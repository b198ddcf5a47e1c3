package app.fonts

import app.account.UpdateMe
import app.chat.ChatHolder
import tv.dorvonor.core.net.AccountSettingsApi
import tv.dorvonor.core.net.Allowance
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.DeviceList
import tv.dorvonor.core.net.HandleStatus
import tv.dorvonor.core.ui.Dorvonor

/** The social and account-settings client of the services container. */
class FontResultNode(val dorvonor: Dorvonor, val chat: ChatHolder) {
    val settings = AccountSettingsApi(dorvonor.http)

    fun deviceList(): DeviceList = settings.devices()

    fun renameDevice(id: String, name: String): Device = settings.renameDevice(id, name)

    fun removeDevice(id: String): Allowance? = settings.removeDevice(id)

    /** Applies the account changes [update] names (the handle) and returns the handle as it now stands. */
    fun updateMe(update: UpdateMe): HandleStatus = settings.changeHandle(update.handle!!.value)
}
