package app.screens

import app.model.Room as Room2
import app.model.Title as Title2
import app.player.ProfileState2
import tv.dorvonor.core.net.Item

// Merged lambda implementations for screen composition.
// What is in the build of this file: kinds 0 (open a room by id) and 1 (open an item's title);
// kind 2 stays out (src/outside/app/screens/RoomItemAction.kt, see the README).

class RoomItemAction(
    val host: ProfileState2,
    val lambdaKind: Int,
) : (Any?) -> Unit {
    override operator fun invoke(target: Any?) {
        when (lambdaKind) {
            0 -> host.store.open(Room2(target as String))
            1 -> { val item = target as Item; host.store.open(Title2(item.type, item.id)) }
        }
    }
}
