package model

import play.RoomLine
import play.RoomPerson

/** What the room screen shows: the room's name, whether it is live or over, its people, chat and notice. */
data class RoomChatState(
    val name: String,
    val active: Boolean,
    val ended: Boolean,
    val people: List<RoomPerson>,
    val messages: List<RoomLine>,
    val banner: String,
    val unread: Int,
)
