/*
 * Copies the captured options with a clamped audio offset (kind 0) or a clamped subtitle offset
 * (any other kind) and passes the copy to updatePlayerOptions.
 */
package app.screens

import app.account.DeviceSettingsViewModel

import tv.dorvonor.core.net.PlayerOptions

class PlayerOptionsUpdater(
    val model: DeviceSettingsViewModel,
    val options: PlayerOptions.Values,
    val kind: Int,
) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        val v = p1
        when (kind) {
            0 -> model.updatePlayerOptions(options.copy(audioOffsetMs = PlayerOptions.clampAudio(v)))
            else -> model.updatePlayerOptions(options.copy(subtitleOffsetMs = PlayerOptions.clampSubtitle(v)))
        }
    }
}
