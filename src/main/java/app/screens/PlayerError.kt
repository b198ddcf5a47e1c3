/*
 * Writes a typed string into the device settings model: kind 0 sets the handle, 1 the delete
 * password, 2 the confirmation word, and any other kind the name, each cut by take to that field's
 * limit.
 */
package app.screens

import app.account.DeviceSettingsViewModel

class PlayerError(
    val model: DeviceSettingsViewModel,
    val kind: Int,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        val next = p1
        when (kind) {
            0 -> model.handleInput = next.take(40)
            1 -> model.deletePassword.value = next.take(256)
            2 -> model.deleteTypedWord.value = next.take(20)
            else -> model.nameInput = next.take(40)
        }
    }
}
