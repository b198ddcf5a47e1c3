// Stand-in for the service's backend (not the real server): the watch-party room WebSocket at /rooms/ws
// (server side of RFC 6455 framing, the room frames and close codes the client speaks) and the room HTTP
// routes /api/health, /api/rooms/new and /api/room-invites/redeem, in memory, on a StubServer.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class RoomHub(
    server: StubServer,
    /** The signed-in user behind a request (its cookies); null refuses it (401). */
    private val userOf: (Request) -> String? = { "guest" },
    /** Answered by /api/health: whether rooms hold managed sources (protocol 2). */
    @Volatile var managedRooms: Boolean = false,
    /** A socket silent this long is closed with 4005. */
    private val idleMs: Int = 60_000,
    /** A member whose socket dropped may resume this long; then it leaves its room. */
    private val graceMs: Long = 30_000,
) {
    inner class Conn(val socket: Socket, private val out: OutputStream) {
        @Volatile var member: MemberS? = null

        fun send(frame: JSONObject) = write(0x1, frame.toString().toByteArray(Charsets.UTF_8))

        fun close(code: Int, reason: String) {
            runCatching { write(0x8, byteArrayOf((code ushr 8).toByte(), code.toByte()) + reason.toByteArray(Charsets.UTF_8)) }
            runCatching { socket.close() }
        }

        fun write(opcode: Int, payload: ByteArray) = synchronized(this) {
            val head = ByteArrayOutputStream()
            head.write(0x80 or opcode)
            when {
                payload.size < 126 -> head.write(payload.size)
                payload.size <= 0xFFFF -> { head.write(126); head.write(payload.size ushr 8); head.write(payload.size and 0xFF) }
                else -> { head.write(127); for (i in 7 downTo 0) head.write(((payload.size.toLong() ushr (i * 8)) and 0xFF).toInt()) }
            }
            out.write(head.toByteArray())
            out.write(payload)
            out.flush()
        }
    }

    class MemberS(val id: String, val userId: String, val token: String, val peerId: String, val color: String) {
        var name = "guest"
        var conn: Conn? = null
        var roomId: String? = null
        var joinedAt = 0L
        var state = "idle"
        var positionSec: Double? = null
        var driftSec: Double? = null
        var cam = false
        var mic = false
        val chatTimes = ArrayDeque<Long>()

        fun tell(frame: JSONObject) {
            conn?.send(frame)
        }

        fun json(room: RoomS): JSONObject = JSONObject().put("id", id).put("name", name).put("color", color)
            .put("isHost", room.hostId == id).put("joinedAt", joinedAt).put("state", state)
            .put("peerId", peerId).put("cam", cam).put("mic", mic)
            .also { o -> positionSec?.let { o.put("positionSec", it) }; driftSec?.let { o.put("driftSec", it) } }
    }

    class RoomS(val id: String, val ownerUserId: String, val privateMode: Boolean) {
        var hostId = ""
        val members = LinkedHashSet<String>()
        var epoch = 0L
        var seq = 0L
        var clock: JSONObject? = null
        var source: JSONObject? = null
        var sharedRelease: JSONObject? = null
        val chat = ArrayList<JSONObject>()
        var chatCount = 0
    }

    private val members = HashMap<String, MemberS>()
    private val byToken = HashMap<String, MemberS>()
    private val rooms = HashMap<String, RoomS>()
    private val invites = HashMap<String, String>()
    private val historyAsks = HashMap<String, MemberS>()
    /** What each release selection plays: content and duration (set by the playback side or a test). */
    val releases = HashMap<String, Pair<JSONObject, Double>>()
    private val random = SecureRandom()
    private var counter = 0
    private val timers = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "room-hub").apply { isDaemon = true } }

    init {
        server.upgrade("/rooms/ws") { req, out -> serve(req, out) }
        server.route("GET", "/api/health") { _, _ -> json(200, JSONObject().put("ok", true).put("managedRooms", managedRooms)) }
        server.route("GET", "/api/rooms/new") { req, _ ->
            if (userOf(req) == null) json(401, JSONObject().put("error", "unauthenticated"))
            else json(200, JSONObject().put("roomId", "room-" + token().lowercase().filter { it in 'a'..'z' || it in '0'..'9' }.take(10)))
        }
        server.route("POST", "/api/room-invites/redeem") { req, _ ->
            val token = runCatching { JSONObject(req.text).optString("token") }.getOrDefault("")
            val roomId = synchronized(this) { invites[token] }
            when {
                userOf(req) == null -> json(401, JSONObject().put("error", "unauthenticated"))
                roomId == null -> json(404, JSONObject().put("error", "invite-not-found"))
                else -> json(200, JSONObject().put("roomId", roomId))
            }
        }
    }

    /** Mints an invite link token for [roomId] (what a host's share sheet would do). */
    fun invite(roomId: String): String = token().also { synchronized(this) { invites[it] = roomId } }

    /** Creates a room whose chat the server does not keep: history comes from the members. */
    fun privateRoom(roomId: String, ownerUserId: String) = synchronized(this) { rooms[roomId] = RoomS(roomId, ownerUserId, true) }

    /** Drops [memberId]'s TCP connection without a closing handshake, as a network loss would. */
    fun drop(memberId: String) {
        val conn = synchronized(this) { members[memberId]?.conn } ?: return
        runCatching { conn.socket.close() }
    }

    /** The member ids in [roomId], in join order. */
    fun membersOf(roomId: String): List<String> = synchronized(this) { rooms[roomId]?.members?.toList().orEmpty() }

    private fun token(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

    private fun json(status: Int, body: JSONObject) = Response(status, body.toString().toByteArray())

    // ── connection ─────────────────────────────────────────────────────────

    private fun serve(req: Request, out: OutputStream) {
        val key = req.header("sec-websocket-key")
        // Of the handshake headers, this method reads only Sec-WebSocket-Key. RFC 6455 also has a
        // server refuse, with 426, a Sec-WebSocket-Version other than 13.
        if (userOf(req) == null || key == null) {
            val status = if (key == null) "400 Bad Request" else "401 Unauthorized"
            out.write("HTTP/1.1 $status\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            out.flush()
            return
        }
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()),
        )
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        val conn = Conn(req.socket, out)
        req.socket.soTimeout = idleMs
        val user = userOf(req)!!
        try {
            read(req.input, conn) { text -> handle(conn, user, text) }
        } catch (e: ProtocolError) {
            conn.close(e.code, e.message ?: "")
        } catch (_: SocketTimeoutException) {
            conn.close(4005, "idle")
        } catch (_: IOException) {
        } finally {
            lost(conn)
        }
    }

    private class ProtocolError(val code: Int, message: String) : IOException(message)

    private fun read(input: InputStream, conn: Conn, onText: (String) -> Unit) {
        val message = ByteArrayOutputStream()
        var opcodeOf = -1
        fun byte(): Int = input.read().also { if (it < 0) throw EOFException() }
        while (true) {
            val b0 = byte()
            val b1 = byte()
            val opcode = b0 and 0x0F
            val fin = b0 and 0x80 != 0
            if (b0 and 0x70 != 0) throw ProtocolError(1002, "reserved bits")
            if (b1 and 0x80 == 0) throw ProtocolError(1002, "unmasked client frame")
            var len = (b1 and 0x7F).toLong()
            if (len == 126L) len = ((byte() shl 8) or byte()).toLong()
            else if (len == 127L) { len = 0; repeat(8) { len = (len shl 8) or byte().toLong() } }
            // A 64-bit length with its top bit set comes out negative and is refused here as 1009
            // too big. RFC 6455 instead forbids that bit outright.
            if (len < 0 || message.size() + len > 1024 * 1024) throw ProtocolError(1009, "too big")
            val mask = ByteArray(4) { byte().toByte() }
            val payload = ByteArray(len.toInt())
            var got = 0
            while (got < payload.size) {
                val n = input.read(payload, got, payload.size - got)
                if (n < 0) throw EOFException()
                got += n
            }
            for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i and 3].toInt()).toByte()
            // Control frames are taken whatever their length and FIN bit. RFC 6455 limits close,
            // ping and pong to 125 payload bytes, forbids fragmenting them and fails the
            // connection otherwise. Here, a 200-byte ping gets a 200-byte pong.
            when (opcode) {
                0x8 -> {
                    // Only the status code is echoed, which RFC 6455 allows. A one-byte close
                    // body, which RFC 6455 treats as invalid, is echoed as it is. The code is not
                    // checked against those RFC 6455 permits on the wire.
                    runCatching { conn.write(0x8, payload.copyOf(minOf(2, payload.size))) }
                    return
                }
                0x9 -> conn.write(0xA, payload)
                0xA -> {}
                0x0, 0x1, 0x2 -> {
                    if (opcode != 0x0) {
                        if (opcodeOf >= 0) throw ProtocolError(1002, "interleaved message")
                        opcodeOf = opcode
                    } else if (opcodeOf < 0) throw ProtocolError(1002, "unexpected continuation")
                    message.write(payload)
                    if (fin) {
                        val bytes = message.toByteArray()
                        val kind = opcodeOf
                        message.reset()
                        opcodeOf = -1
                        if (kind == 0x1) {
                            val text = try {
                                Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString()
                            } catch (_: CharacterCodingException) {
                                throw ProtocolError(1007, "invalid UTF-8")
                            }
                            onText(text)
                        }
                    }
                }
                else -> throw ProtocolError(1002, "unknown opcode")
            }
        }
    }

    /** The socket ended: the member may resume within [graceMs], else it leaves. */
    private fun lost(conn: Conn) {
        val m = conn.member ?: return
        synchronized(this) { if (m.conn !== conn) return; m.conn = null }
        timers.schedule({
            synchronized(this) {
                if (m.conn != null || members[m.id] !== m) return@schedule
                leaveRoom(m)
                members.remove(m.id)
                byToken.remove(m.token)
            }
        }, graceMs, TimeUnit.MILLISECONDS)
    }

    // ── frames ─────────────────────────────────────────────────────────────

    private fun handle(conn: Conn, user: String, text: String) {
        val f = runCatching { JSONObject(text) }.getOrNull() ?: return conn.close(1002, "not json")
        val t = f.optString("t")
        synchronized(this) {
            if (t == "hello") return hello(conn, user, f)
            if (t == "ping") return conn.send(JSONObject().put("t", "pong").put("t0", f.opt("t0")).put("t1", System.currentTimeMillis()))
            val m = conn.member ?: return conn.send(error("no-hello"))
            if (t == "join") return join(m, f)
            val room = rooms[f.optString("roomId")]
            if (room == null || m.roomId != room.id) return conn.send(error("not-in-room").put("roomId", f.optString("roomId")))
            when (t) {
                "leave" -> leaveRoom(m)
                "ready" -> ready(m, room, f)
                "presence" -> {
                    m.cam = f.optBoolean("cam"); m.mic = f.optBoolean("mic")
                    broadcast(room, JSONObject().put("t", "presence").put("roomId", room.id).put("member", m.json(room)))
                }
                "claimHost" -> { room.hostId = m.id; broadcast(room, roomState(room)) }
                "clock" -> clock(m, room, f)
                "setSource" -> setSource(m, room, f)
                "setManagedSource" -> setManagedSource(m, room, f)
                "signal" -> {
                    val to = members[f.optString("to")]
                    if (to != null && to.roomId == room.id) {
                        to.conn?.send(JSONObject().put("t", "signal").put("roomId", room.id).put("from", m.id).put("data", f.opt("data")))
                    }
                }
                "chat" -> chat(m, room, f)
                "chatHistory" -> history(m, room)
                "chatHistoryGiven" -> {
                    val asker = historyAsks.remove(f.optString("requestId")) ?: return
                    asker.conn?.send(
                        JSONObject().put("t", "chatBacklog").put("roomId", room.id)
                            .put("messages", f.optJSONArray("messages") ?: JSONArray()).put("truncated", f.optBoolean("truncated")),
                    )
                }
                else -> m.conn?.send(error("unknown-type"))
            }
        }
    }

    private fun error(code: String, fatal: Boolean = false) =
        JSONObject().put("t", "error").put("code", code).also { if (fatal) it.put("fatal", true) }

    private fun hello(conn: Conn, user: String, f: JSONObject) {
        val protocol = f.optInt("protocol")
        if (protocol != 1 && protocol != 2) {
            conn.send(error("protocol-mismatch", fatal = true))
            return conn.close(4002, "protocol")
        }
        val resume = f.optString("resumeToken", "")
        var m: MemberS? = null
        if (resume.isNotEmpty()) {
            m = byToken[resume]?.takeIf { it.userId == user }
                ?: return conn.send(error("no-member", fatal = true))
            m.conn?.takeIf { it !== conn }?.let { old -> timers.execute { old.close(1000, "replaced") } }
        }
        if (m == null) {
            val n = ++counter
            m = MemberS("m$n", user, token(), "p$n-" + token().take(6), COLORS[n % COLORS.size])
            members[m.id] = m
            byToken[m.token] = m
        }
        m.name = f.optString("name", m.name).take(64).ifEmpty { "guest" }
        m.conn = conn
        conn.member = m
        conn.send(JSONObject().put("t", "welcome").put("you", JSONObject().put("id", m.id).put("peerId", m.peerId)).put("resumeToken", m.token))
    }

    private fun join(m: MemberS, f: JSONObject) {
        val roomId = f.optString("roomId")
        if (!ROOM_ID.matches(roomId)) return m.tell(error("bad-room"))
        f.optString("name").takeIf { it.isNotEmpty() }?.let { m.name = it.take(64) }
        if (m.roomId != null && m.roomId != roomId) leaveRoom(m)
        val room = rooms.getOrPut(roomId) { RoomS(roomId, m.userId, false) }
        val fresh = room.members.add(m.id)
        if (fresh) {
            m.roomId = roomId
            m.joinedAt = System.currentTimeMillis()
            m.state = "idle"
            if (room.hostId.isEmpty() || room.hostId !in room.members) room.hostId = m.id
        }
        m.conn?.send(roomState(room))
        if (fresh) broadcast(room, JSONObject().put("t", "presence").put("roomId", room.id).put("member", m.json(room)), except = m)
    }

    private fun leaveRoom(m: MemberS) {
        val room = rooms[m.roomId ?: return] ?: return
        room.members.remove(m.id)
        m.roomId = null
        m.cam = false
        m.mic = false
        broadcast(room, JSONObject().put("t", "presence").put("roomId", room.id).put("member", m.json(room)).put("event", "leave"))
    }

    private fun roomState(room: RoomS): JSONObject {
        val r = JSONObject().put("id", room.id).put("name", room.id).put("hostId", room.hostId)
            .put("ownerUserId", room.ownerUserId).put("privateMode", room.privateMode)
            .put("members", JSONArray(room.members.mapNotNull { members[it]?.json(room) }))
            .put("protocolVersion", if (managedRooms) 2 else 1)
        room.clock?.let { r.put("clock", it) }
        room.source?.let { r.put("source", it) }
        room.sharedRelease?.let { r.put("sharedRelease", it) }
        return JSONObject().put("t", "roomState").put("roomId", room.id).put("room", r)
    }

    private fun broadcast(room: RoomS, frame: JSONObject, except: MemberS? = null) {
        for (id in room.members) {
            val m = members[id] ?: continue
            if (m !== except) m.conn?.send(frame)
        }
    }

    private fun ready(m: MemberS, room: RoomS, f: JSONObject) {
        m.state = f.optString("state").takeIf { it in STATES } ?: "idle"
        m.positionSec = (f.opt("positionSec") as? Number)?.toDouble()
        m.driftSec = (f.opt("driftSec") as? Number)?.toDouble()
        val frame = JSONObject().put("t", "ready").put("roomId", room.id).put("memberId", m.id).put("state", m.state)
        m.positionSec?.let { frame.put("positionSec", it) }
        m.driftSec?.let { frame.put("driftSec", it) }
        broadcast(room, frame, except = m)
    }

    private fun currentEpoch(room: RoomS): Long? =
        (room.sharedRelease?.optLong("epoch") ?: room.source?.optLong("epoch"))

    private fun clock(m: MemberS, room: RoomS, f: JSONObject) {
        if (room.hostId != m.id) return m.tell(error("not-host").put("roomId", room.id))
        val c = f.optJSONObject("clock")
        val numbers = c != null && listOf("mediaTime", "anchor", "rate").all { (c.opt(it) as? Number)?.toDouble()?.isFinite() == true }
        if (!numbers) return m.tell(error("bad-clock").put("roomId", room.id))
        if (c!!.optLong("epoch", -1) != currentEpoch(room)) return m.tell(error("stale-epoch").put("roomId", room.id))
        c.put("seq", ++room.seq)
        room.clock = c
        broadcast(room, JSONObject().put("t", "clock").put("roomId", room.id).put("clock", c))
    }

    private fun setSource(m: MemberS, room: RoomS, f: JSONObject) {
        if (room.hostId != m.id) return m.tell(error("not-host").put("roomId", room.id))
        val s = f.optJSONObject("source")
        val candidate = s?.optJSONObject("candidate")
        if (s == null || candidate == null) return m.tell(error("bad-source").put("roomId", room.id))
        val source = JSONObject().put("candidate", JSONObject().put("id", candidate.optString("id")).put("url", candidate.opt("url")))
            .put("epoch", ++room.epoch).put("durationSec", s.optDouble("durationSec", 0.0))
        s.optJSONObject("content")?.let { source.put("content", it) }
        (s.opt("startSec") as? Number)?.let { source.put("startSec", it) }
        room.source = source
        room.sharedRelease = null
        room.clock = null
        broadcast(room, JSONObject().put("t", "setSource").put("roomId", room.id).put("source", source))
    }

    private fun setManagedSource(m: MemberS, room: RoomS, f: JSONObject) {
        if (room.hostId != m.id) return m.tell(error("not-host").put("roomId", room.id))
        // A pin against an epoch that has moved on, or of an unknown selection, is refused: the answer is the
        // room unchanged.
        if (f.optLong("expectedEpoch", -1) != (room.sharedRelease?.optLong("epoch") ?: 0L)) return m.tell(roomState(room))
        val (content, duration) = releases[f.optString("selectionId")] ?: return m.tell(roomState(room))
        room.sharedRelease = JSONObject().put("content", content).put("releaseId", f.optString("selectionId"))
            .put("epoch", ++room.epoch).put("durationSec", duration)
        room.source = null
        room.clock = null
        broadcast(room, roomState(room))
    }

    private fun chat(m: MemberS, room: RoomS, f: JSONObject) {
        val text = f.opt("text") as? String
        if (text == null || text.isBlank() || text.length > 2000) return m.tell(error("bad-chat").put("roomId", room.id))
        val now = System.currentTimeMillis()
        while (m.chatTimes.isNotEmpty() && now - m.chatTimes.first() > CHAT_WINDOW_MS) m.chatTimes.removeFirst()
        if (m.chatTimes.size >= CHAT_BURST) return m.tell(error("rate-limited").put("roomId", room.id))
        m.chatTimes.addLast(now)
        val message = JSONObject().put("id", "c${++room.chatCount}").put("roomId", room.id).put("memberId", m.id)
            .put("name", m.name).put("color", m.color).put("text", text).put("at", now)
        (f.opt("nonce") as? String)?.let { message.put("nonce", it) }
        if (!room.privateMode) {
            room.chat += message
            if (room.chat.size > CHAT_KEEP) room.chat.removeAt(0)
        }
        broadcast(room, JSONObject().put("t", "chatMessage").put("roomId", room.id).put("message", message))
    }

    private fun history(m: MemberS, room: RoomS) {
        if (room.privateMode) {
            // The server keeps no private chat: the longest-present other member is asked for it.
            val giver = room.members.mapNotNull { members[it] }.firstOrNull { it !== m && it.conn != null }
            if (giver != null) {
                val requestId = token()
                historyAsks[requestId] = m
                giver.conn?.send(JSONObject().put("t", "chatHistoryWanted").put("roomId", room.id).put("requestId", requestId))
                return
            }
        }
        m.conn?.send(
            JSONObject().put("t", "chatBacklog").put("roomId", room.id).put("messages", JSONArray(room.chat))
                .put("truncated", room.chatCount > room.chat.size),
        )
    }

    companion object {
        private val STATES = setOf("idle", "probing", "buffering", "ready", "playing", "stalled", "error")
        private val ROOM_ID = Regex("^[a-z0-9](?:[a-z0-9-]{0,38}[a-z0-9])?$")
        private val COLORS = listOf("#e57373", "#64b5f6", "#81c784", "#ffb74d", "#ba68c8", "#4dd0e1")
        const val CHAT_BURST = 5
        const val CHAT_WINDOW_MS = 3_000L
        const val CHAT_KEEP = 200
    }
}
