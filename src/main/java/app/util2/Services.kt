/*
 * Holds the activity's account, device, player, room, session and social services in one object,
 * and reads the wall clock.
 */
package app.util2

import app.actions.AccountRepository
import app.actions.DeviceActions
import app.actions.PlayerLauncher
import app.actions.RoomChatController
import app.fonts.FontResultNode
import app.rooms.RoomActions
import app.session.SessionHolder

/** The activity's services, built once in DorvonorActivity.onCreate. */
class Services(
    val account: AccountRepository,
    val device: DeviceActions,
    val player: PlayerLauncher,
    val roomChat: RoomChatController,
    val rooms: RoomActions,
    val session: SessionHolder,
    val social: FontResultNode,
) {
    /**
     * Milliseconds since the Unix epoch from the system clock, which moves if the device time is
     * changed.
     */
    fun now(): Long = System.currentTimeMillis()
}
