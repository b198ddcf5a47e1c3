package play

/** One line of text in a room. */
data class RoomLine(val id: String, val name: String, val text: String, val pending: Boolean)
