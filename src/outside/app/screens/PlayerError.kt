package app.screens

import app.account.DeviceSettingsViewModel

class PlayerError(
    val model: DeviceSettingsViewModel,
    val kind: Int,
) : (String) -> Unit {
    /**
     * The kind picks the field to write, and any kind above 2 writes the name input.
     */
    override fun invoke(p1: String) {
        val next = p1
        when (kind) {
            0 -> model.handleInput.value = w9.g_2.S(40, next)
            // Each field gets its own first argument: 40 for the handle and name, 256 for the
            // password, 20 for the typed word.
            1 -> model.deletePassword.value = w9.g_2.S(256, next)
            2 -> model.deleteTypedWord.value = w9.g_2.S(20, next)
            else -> model.nameInput.value = w9.g_2.S(40, next)
        }
    }
}
