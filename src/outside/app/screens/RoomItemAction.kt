package app.screens

import app.player.ProfileState2
import app.player.SessionStates

// What stays out of this file: kind 2; kinds 0 and 1 are in src/main/java/app/screens/RoomItemAction.kt
// (see the README).

class RoomItemAction(
    val host: ProfileState2,
    val lambdaKind: Int,
) : (Any?) -> Unit {
    override operator fun invoke(target: Any?) {
        when (lambdaKind) {
            else -> SessionStates.setItems(host.session, target as List<*>)
        }
    }
}
