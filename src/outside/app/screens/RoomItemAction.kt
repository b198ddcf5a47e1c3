package app.screens

import app.model.Room2
import app.model.Title2
import app.player.ProfileState2
import app.player.SessionStates
import tv.dorvonor.core.net.Item

// Merged lambda implementations for screen composition.

class RoomItemAction(
    val host: ProfileState2,
    val lambdaKind: Int,
) : (Any?) -> Unit {
    override operator fun invoke(target: Any?) {
        when (lambdaKind) {
            0 -> host.store.open(Room2(target as String))
            1 -> { val item = target as Item; host.store.open(Title2(item.type, item.id)) }
            else -> SessionStates.setItems(host.session, target as List<*>)
        }
    }
}
