package tv.dorvonor.core.room

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject

/**
 * The room chat, synced over the room socket. History arrives as a backlog
 * capped at [BACKLOG_MAX] messages and [BACKLOG_BYTES] bytes; whatever is cut
 * sets the truncated flag.
 *
 * All state lives in [ChatState]; the store owns the socket subscriptions,
 * the history retries and the unread count, and is released with [close].
 */
class ChatStore(
    private val socket: RoomSocket,
    val roomId: String,
    private val selfId: () -> String,
    // The relay returns the same nonce, which lets received() replace the pending entry in place.
    private val newNonce: () -> String = { "n-" + UUID.randomUUID().toString().take(10) },
) {
    companion object {
        const val MAX_TEXT = 2000
        const val MAX_NAME = 64
        const val BACKLOG_MAX = 200
        const val BACKLOG_BYTES = 96 * 1024
        val HISTORY_RETRY_MS = listOf(1500L, 4000L)

        /**
         * The text a message carries into the room, or null when there is
         * nothing to send or it is too long:
         *
         * - Line breaks survive, but runs of more than two are cut to two,
         *   and leading spaces and tabs are dropped from every line.
         * - Other control characters are dropped.
         * - Surrounding whitespace and byte-order marks are stripped — an
         *   all-blank message is null.
         * - Length is counted after all of that, in UTF-16 units.
         */
        fun cleanChatText(input: String?): String? {
            if (input == null) return null
            val normalized = input.replace("\r\n", "\n").replace('\r', '\n')
            val unbroken = normalized.filter { it == '\n' || it >= ' ' && it != '\u007F' }
            val kept = StringBuilder()
            var blanks = 0
            for (c in unbroken) {
                if (c == '\n') blanks++ else blanks = 0
                if (blanks <= 2) kept.append(c)
            }
            val text = kept.split('\n').joinToString("\n") { it.trimStart(' ', '\t') }
                .trim { it.isWhitespace() || it == '\uFEFF' }
            return if (text.isEmpty() || text.length > MAX_TEXT) null else text
        }

        /**
         * Bidirectional embedding, override and isolate controls; one stray
         * mark could flip the direction of the text around it.
         */
        private val BIDI = Regex("[\u202a-\u202e\u2066-\u2069]")

        fun display(s: String): String = s.replace(BIDI, "")

        fun parse(raw: Any?): ChatMessage? {
            val o = raw as? JSONObject ?: return null
            val id = o.real("id") as? String ?: return null
            if (id.isEmpty() || id.length > 64) return null
            val text = o.real("text") as? String ?: return null
            if (text.isEmpty() || text.length > MAX_TEXT) return null
            val at = (o.real("at") as? Number)?.toDouble() ?: return null
            if (at.isNaN() || abs(at) > 8.64e15) return null
            return ChatMessage(
                id = id,
                roomId = o.real("roomId") as? String ?: return null,
                memberId = o.real("memberId") as? String ?: return null,
                name = (o.real("name") as? String ?: return null).take(MAX_NAME),
                color = o.real("color") as? String ?: return null,
                text = text,
                at = at.toLong(),
                nonce = o.real("nonce") as? String,
                handle = o.real("handle") as? String,
            )
        }

        /**
         * Keeps at most the newest BACKLOG_MAX parseable entries, then the
         * newest of those that fit BACKLOG_BYTES. Unparseable entries are
         * dropped; truncated is set when anything was left out.
         */
        fun trimBacklog(raw: List<Any?>): Trimmed {
            val valid = raw.mapNotNull { parse(it) }
            var truncated = valid.size != raw.size
            val capped = valid.takeLast(BACKLOG_MAX)
            if (capped.size != valid.size) truncated = true
            // Walk back from the newest until the byte budget runs out.
            var start = 0
            var bytes = 0
            for (i in capped.indices.reversed()) {
                bytes += capped[i].json().toString().toByteArray(Charsets.UTF_8).size
                if (bytes > BACKLOG_BYTES) {
                    start = i + 1
                    truncated = true
                    break
                }
            }
            return Trimmed(capped.drop(start), truncated)
        }
    }

    class Trimmed(val messages: List<ChatMessage>, val truncated: Boolean)

    @Volatile var state = ChatState()
        private set
    private val watchers = CopyOnWriteArrayList<(ChatState) -> Unit>()
    private val off = ArrayList<() -> Unit>()
    private var attempt = 0
    private var retry: Cancel? = null
    private val shownBy = HashSet<Any>() // owners currently showing chat

    @Synchronized
    private fun set(next: ChatState) {
        state = next
        for (watcher in watchers) {
            try {
                watcher(next)
            } catch (e: Exception) {
                // A failing watcher must not keep the others from the update.
            }
        }
    }

    fun watch(fn: (ChatState) -> Unit): () -> Unit {
        watchers.add(fn)
        return { watchers.remove(fn) }
    }

    /** True while any owner shows chat. */
    val visible: Boolean
        @Synchronized get() = shownBy.isNotEmpty()

    /** Records whether [owner] shows chat; showing it clears the unread count. */
    @Synchronized
    fun setVisible(owner: Any, visible: Boolean) {
        if (visible) shownBy.add(owner) else shownBy.remove(owner)
        if (visible && state.unread > 0) set(state.copy(unread = 0))
    }

    private fun askNow() {
        socket.send(JSONObject().put("t", "chatHistory").put("roomId", roomId))
        retry?.cancel()
        val delay = HISTORY_RETRY_MS.getOrNull(attempt)
        attempt++
        retry = delay?.let {
            socket.after(it) {
                retry = null
                if (state.loaded) return@after
                // No answer after the last retry: stop waiting.
                if (attempt >= HISTORY_RETRY_MS.size) set(state.copy(loaded = true))
                else askNow()
            }
        }
    }

    /** Asks the room for its chat backlog, retrying while none arrives. */
    fun askHistory() {
        socket.post { askNow() }
    }

    /**
     * Drop every subscription and any pending retry.
     */
    fun close() {
        for (u in off) u()
        off.clear()
        retry?.cancel()
    }

    @Synchronized
    private fun backlog(body: JSONObject) {
        val received = (body.real("messages") as? JSONArray)?.let { a ->
            trimBacklog((0 until a.length()).map { a.opt(it) })
        } ?: Trimmed(emptyList(), false)
        retry?.cancel()
        retry = null
        val local = state.messages
        val known = local.map { it.id }.toSet()
        kotlin.run {
            set(state.copy(
            messages = (received.messages.filter { it.id !in known } + local).takeLast(BACKLOG_MAX),
            loaded = true,
            truncated = state.truncated || received.truncated || (body.real("truncated") == true),
        ))
        }
    }

    private fun give(requestId: String) {
        if (requestId.isEmpty()) return
        val payload = trimBacklog(state.messages.filter { !it.pending }.map { it.json() })
        val array = JSONArray()
        for (message in payload.messages) array.put(message.json())
        socket.send(
            JSONObject()
                .put("t", "chatHistoryGiven").put("roomId", roomId).put("requestId", requestId)
                .put("messages", array)
                .put("truncated", payload.truncated || state.truncated),
        )
    }

    /**
     * Drop the newest pending message and show the rate-limit.
     */
    @Synchronized
    private fun rateLimited() {
        val last = state.messages.indexOfLast { it.pending }
        val failed = if (last < 0) state.messages
        else state.messages.filterIndexed { i, _ -> i != last }
        kotlin.run {
            set(state.copy(messages = failed, notice = "rate-limited"))
        }
    }

    @Synchronized
    private fun received(raw: Any?) {
        val msg = parse(raw) ?: return
        val next = state.messages.toMutableList()
        if (next.any { it.id == msg.id }) return
        val pendingIdx = if (msg.nonce == null) -1 else next.indexOfFirst { it.pending && it.nonce == msg.nonce }
        if (pendingIdx >= 0) next[pendingIdx] = msg else next.add(msg)
        val mine = msg.memberId == selfId()
        kotlin.run {
            set(state.copy(
            messages = next.takeLast(BACKLOG_MAX),
            unread = if (shownBy.isEmpty() && !mine) state.unread + 1 else state.unread,
        ))
        }
    }

    /**
     * Send the cleaned text and show it at once as a pending message; false
     * when the text is empty or too long.
     */
    @Synchronized
    fun send(raw: String, me: Pair<String, String>, now: Long = System.currentTimeMillis()): Boolean {
        val clean = cleanChatText(raw)
        if (clean == null) {
            set(state.copy(notice = if (raw.isBlank()) "empty" else "too-long"))
            return false
        }
        val nonce = newNonce()
        socket.send(JSONObject().put("t", "chat").put("roomId", roomId).put("text", clean).put("nonce", nonce))
        // the optimistic copy sits where the relayed one will, at the end.
        val message = ChatMessage(
            id = "pending:" + nonce,
            roomId = roomId,
            memberId = selfId(),
            name = me.first,
            color = me.second,
            text = clean,
            at = now,
            nonce = nonce,
            pending = true,
        )
        set(state.copy(messages = (state.messages + message).takeLast(BACKLOG_MAX), notice = ""))
        return true
    }

    init {
        fun JSONObject.mine(): Boolean = real("roomId") == roomId
        off.add(socket.on("chatMessage") { if (it.mine()) received(it.real("message")) })
        off.add(socket.on("chatBacklog") { if (it.mine()) backlog(it) })
        off.add(socket.on("chatHistoryWanted") { if (it.mine()) give(it.real("requestId") as? String ?: "") })
        // Errors are not filtered by room.
        off.add(socket.on("error") { body -> if (body.real("code") == "rate-limited") rateLimited() })
    }
}
