package tv.dorvonor.core.room

/** Chat contents and status for a room. */
data class ChatState(
    val messages: List<ChatMessage> = emptyList(),
    val loaded: Boolean = false,
    // Set when older lines were cut from the backlog.
    val truncated: Boolean = false,
    val unread: Int = 0,
    // One-line notice for the send bar; empty when there is none.
    val notice: String = "",
)
