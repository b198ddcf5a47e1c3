package tv.dorvonor.core.room

import org.json.JSONObject

/** A single chat line. */
data class ChatMessage(
    val id: String,
    val roomId: String,
    val memberId: String,
    val name: String,
    val color: String,
    val text: String,
    val at: Long,
    val nonce: String? = null,
    // The sender's profile handle, if known.
    val handle: String? = null,
    // Local-only flag; never serialized by json().
    val pending: Boolean = false,
) {
    /** Serializes the message; nonce and handle are omitted when null. */
    fun json(): JSONObject = JSONObject()
        .put("id", id).put("roomId", roomId).put("memberId", memberId)
        .put("name", name).put("color", color).put("text", text).put("at", at)
        .also { if (nonce != null) it.put("nonce", nonce) }
        .also { if (handle != null) it.put("handle", handle) }
}
