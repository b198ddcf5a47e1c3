package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject

// Small, pure helpers behind the social surface: parsing the server's
// payloads and deriving the names and presence labels the UI shows.
// A bad row is dropped; only a wrong top-level shape throws.

/**
 * Whether a presence row names a room you can actually walk into right now:
 * it has a roomId AND the roster calls it online.
 */
fun joinableRoom(presence: Presence?): String? =
    presence?.roomId?.takeIf { presence.online }

/**
 * 1 to 40 lowercase letters, digits or hyphens, with no hyphen at either end.
 */
private val ROOM_ID = Regex("^[a-z0-9](?:[a-z0-9-]{0,38}[a-z0-9])?$")

private val SEARCH = Regex("^[a-z0-9 ._-]+$")

private fun JSONArray.list(): List<Any?> = (0 until length()).map { i -> opt(i) }

/** A string field, or "" when it is missing or not a string. */
private fun text(obj: JSONObject, key: String): String = jsonField(obj, key) as? String ?: ""

/** One profile row, or null to drop it. */
fun parsePublicProfile(value: Any?): PublicProfile? {
    val obj = value as? JSONObject ?: return null
    val userId = jsonField(obj, "userId") as? String ?: return null
    // Falls back to the handle, then to "Dorvonor". Either result is capped at 64 chars.
    val name = text(obj, "displayName").ifEmpty { text(obj, "handle") }
    return PublicProfile(
        userId,
        name.ifEmpty { "Dorvonor" }.take(64),
        text(obj, "handle").take(64),
        text(obj, "color").ifEmpty { "#8a9aa8" },
        text(obj, "avatar"),
    )
}

/** One {id, createdAt, <party>} row per request; bad rows are dropped. */
private fun requests(value: Any?, party: String): List<FriendRequest> {
    // A non-array fails the whole friends parse. Only individual rows are dropped.
    val arr = value as? JSONArray ?: throw MalformedResponseError()
    return arr.list().mapNotNull { item ->
        if (item !is JSONObject) return@mapNotNull null
        val profile = parsePublicProfile(jsonField(item, party))
            ?: return@mapNotNull null
        val id = jsonField(item, "id") as? String
        if (id.isNullOrEmpty()) return@mapNotNull null
        // A missing or non-numeric createdAt becomes 0 instead of dropping the row.
        val createdAtMs = (jsonField(item, "createdAt") as? Number)?.toLong() ?: 0L
        FriendRequest(id, createdAtMs, profile)
    }
}

/** Private mode is on unless the server explicitly says `privateMode: false`. */
fun parseMe(root: Any?): Me {
    val me = (root as? JSONObject)?.let { jsonField(it, "me") } as? JSONObject
        ?: throw MalformedResponseError()
    val handle = text(me, "handle")
    // A missing hold becomes 0, and a negative one is clamped to 0 below.
    val hold = (jsonField(me, "handleChangeInMs") as? Number)?.toLong() ?: 0L
    return Me(
        handle,
        jsonField(me, "privateMode") != false,
        maxOf(0L, hold),
    )
}

fun parseFriends(root: Any?): Friends {
    val obj = root as? JSONObject ?: throw MalformedResponseError()
    return Friends(
        people(jsonField(obj, "friends")),
        requests(jsonField(obj, "incoming"), party = "from"),
        requests(jsonField(obj, "outgoing"), party = "to"),
    )
}

/** Null for a decline OR a malformed answer. */
fun parseInviteAnswer(root: Any?): String? {
    val obj = root as? JSONObject ?: return null
    val roomId = jsonField(obj, "roomId") as? String ?: return null
    // accepted must be exactly true, so a missing or non-boolean value counts as a decline.
    if (jsonField(obj, "accepted") != true || !ROOM_ID.matches(roomId)) return null
    return roomId
}

/** Skips a bad row (no throw). */
fun parseInvites(root: Any?): List<RoomInvite> {
    // A missing or non-array invites field yields an empty list rather than throwing, unlike
    // parseFriends.
    val invites = (root as? JSONObject)?.let { jsonField(it, "invites") } as? JSONArray
    return invites?.list().orEmpty().mapNotNull { item ->
        if (item !is JSONObject) return@mapNotNull null
        val id = jsonField(item, "id") as? String ?: return@mapNotNull null
        val roomId = jsonField(item, "roomId") as? String ?: return@mapNotNull null
        val expiresAtMs = (jsonField(item, "expiresAt") as? Number)?.toLong() ?: 0L
        val from = parsePublicProfile(jsonField(item, "from")) ?: return@mapNotNull null
        RoomInvite(id, roomId, expiresAtMs, from)
    }
}

/**
 * Per-row drop for a friend whose userId or online flag could not be read.
 */
fun parsePresence(root: Any?): Map<String, Presence> {
    // Insertion order follows the server's rows. A repeated userId overwrites the earlier value
    // but keeps its first position.
    val out = LinkedHashMap<String, Presence>()
    val friends = (root as? JSONObject)?.let { jsonField(it, "friends") } as? JSONArray
    for (item in friends?.list().orEmpty()) {
        if (item !is JSONObject) continue
        val userId = jsonField(item, "userId") as? String ?: continue
        val online = jsonField(item, "online") as? Boolean ?: continue
        out[userId] = Presence(
            online,
            jsonField(item, "watching") as? Boolean,
            (jsonField(item, "roomId") as? String)?.takeIf { it.isNotEmpty() },
            (jsonField(item, "title") as? String)?.trim()?.takeIf { it.isNotEmpty() }
                ?.take(300),
        )
    }
    return out
}

/** The label the UI shows for a presence row. */
fun presenceKind(presence: Presence?): PresenceKind = when {
    presence == null || !presence.online -> PresenceKind.OFFLINE
    // watching=false, or no watching flag and no title, reads as ONLINE. Only watching=true or a
    // missing flag with a title go on, so watching=true with no title and a roomId shows IN_ROOM.
    presence.watching?.let { !it } ?: (presence.title == null) -> PresenceKind.ONLINE
    presence.title == null -> if (presence.roomId != null) {
        PresenceKind.IN_ROOM
    } else {
        PresenceKind.ONLINE
    }
    else -> PresenceKind.WATCHING
}

/** Display name > @handle > [someone]. */
fun PublicProfile?.personName(someone: String = "Someone"): String {
    val name = this?.displayName?.trim().orEmpty()
    // A display name of exactly "guest" falls through to the handle. The check is case-sensitive.
    if (name.isNotEmpty() && name != "guest") return name
    val handle = this?.handle?.trim().orEmpty()
    if (handle.isNotEmpty()) return "@$handle"
    return someone
}

/** Lowercased, `@`-stripped query, or "" when it is not a valid search. */
fun searchQuery(raw: String): String {
    val needle = raw.trim().trimStart('@').lowercase()
    // Length is checked after trimming and stripping leading `@`, so "@@ab" gives "ab" and "@a"
    // gives "".
    return if (needle.length in 2..64 && SEARCH.matches(needle)) needle else ""
}

/**
 * Sorting orders the directory by presence, then by name.
 */
fun sortFriends(list: List<PublicProfile>, presence: Map<String, Presence>): List<PublicProfile> =
    list.sortedWith(
        compareBy<PublicProfile> { presenceKind(presence[it.userId]).ordinal }.thenComparator { a, b ->
            a.personName().compareTo(b.personName())
        },
    )

/**
 * The server's identity block, each row soft-decoded against
 * [parsePublicProfile]. A non-array here throws.
 */
internal fun people(value: Any?): List<PublicProfile> =
    (value as? JSONArray ?: throw MalformedResponseError()).list()
        .mapNotNull(::parsePublicProfile)
