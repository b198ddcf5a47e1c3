package play

/** One person in a room; host marks the room's host. */
data class RoomPerson(val id: String, val name: String, val host: Boolean)
