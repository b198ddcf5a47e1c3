package tv.dorvonor.core.room

import kotlin.math.max
import org.json.JSONObject
import tv.dorvonor.core.call.CallEngine
import tv.dorvonor.core.call.CallPlatform
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.DorvonorHttp

/**
 * The owner of the live room connection, and the only place a second one may be created.
 *
 * - One socket, kept across joins however many rooms are opened against it.
 * - Sign-out closes it and drops every handle to it.
 */
class Rooms(
    private val http: DorvonorHttp,
    private val baseUrl: String,
    private val cookieHeader: () -> String?,
    private val dial: Dial = WebSocketClient.dial,
    private val loop: Loop = ExecutorLoop("watchroom-room"),
    /**
     * Pinned by the caller when it already knows what it speaks. Omitted, this asks
     * `/api/health` and falls back to protocol 1 on any failure.
     */
    private val protocolOf: (() -> Int)? = null,
    private val platform: CallPlatform? = null,
) {

    /**
     * Number of started screens, never below 0; the call is backgrounded while it is 0.
     */
    private var started = 0

    /** Kept open across joins. */
    @Volatile var socket: RoomSocket? = null
        private set

    @Volatile var session: RoomSession? = null
        private set

    /** The room's chat. */
    @Volatile var chat: ChatStore? = null
        private set

    /** The room's media, or null on a platform with no call transport. */
    @Volatile var call: CallEngine? = null
        private set

    private fun protocol(): Int {
        // A pinned protocol skips the health request entirely.
        protocolOf?.let { return it() }
        return try {
            val body = http.request("GET", "/api/health")
            if ((body as? JSONObject)?.real("managedRooms") == true) 2 else 1
        } catch (_: Exception) {
            1
        }
    }

    fun link(roomId: String): String = "https://app.watchroom.example/room/$roomId"

    fun newRoomId(): String {
        val resp = http.request("GET", "/api/rooms/new")
        val roomId = (resp as? JSONObject)?.real("roomId") as? String
        // A successful request whose body has no roomId string still throws, with status 200.
        return roomId?.let { RoomLink.normaliseRoomId(it) } ?: throw ApiError(200, "bad-response")
    }

    fun open(roomId: String, name: String): RoomSession = synchronized(this) {
        val current = session
        // Reopening the live room returns the same session, so nothing is rejoined or rebuilt.
        if (current != null && current.roomId == roomId && !current.state.ended && usable(current.socket)) {
            return current
        }
        // Only one session exists at a time, so the old one is torn down before the socket is
        // chosen.
        leave()
        // A usable socket is kept; protocol() runs only when a new socket is built.
        val sock = socket?.takeIf(::usable) ?: RoomSocket(
            loop = loop,
            name = name,
            protocol = protocol(),
            url = RoomSocket.urlFor(baseUrl),
            dial = dial,
            headers = {
                val h = mutableMapOf("Origin" to http.origin)
                cookieHeader()?.let { h["Cookie"] = it }
                h
            },
        ).also { socket = it }
        val sess = RoomSession(socket = sock, roomId = roomId)
        // memberId is read through a lambda, so chat sees the id the socket holds at each use.
        val chatStore = ChatStore(sock, roomId, { sock.memberId })
        // History is asked for once, on the first source update.
        var asked = false
        sess.onSource {
            if (!asked) {
                asked = true
                chatStore.askHistory()
            }
        }
        session = sess
        chat = chatStore
        call = platform?.let { CallEngine(sess, it).apply { background(started == 0) } }
        sess.join(name)
        return sess
    }

    fun leave() = synchronized(this) {
        call?.close()
        chat?.close()
        // Leave runs on the socket's loop; the socket itself stays open for the next join.
        session?.let { s -> s.socket.post(s::leave) }
        call = null
        chat = null
        session = null
    }

    /** Redeems an invite token and returns the id of the room it leads to. */
    fun redeem(token: String): String {
        val resp = http.request("POST", "/api/room-invites/redeem", JSONObject().put("token", token))
        val roomId = (resp as? JSONObject)?.real("roomId") as? String
        return roomId?.let { RoomLink.normaliseRoomId(it) } ?: throw ApiError(200, "bad-response")
    }

    @Synchronized
    fun signOut() {
        leave()
        // Close is posted to the loop, but the handle is dropped at once, so a following open
        // builds a new socket.
        socket?.let { s -> s.post(s::close) }
        socket = null
    }

    /** Counts started screens; the call goes to the background while none is started. */
    @Synchronized
    fun started(active: Boolean) {
        // Clamped at 0: an extra inactive report while none is started leaves 0, not -1.
        started = max(0, started + if (active) 1 else -1)
        call?.background(started == 0)
    }

    fun wake() {
        socket?.wake()
    }

    /**
     * A socket is reused only while it has no fatal error and is not CLOSED.
     */
    private fun usable(sock: RoomSocket) = sock.fatal.isEmpty() && sock.status != SocketStatus.CLOSED
}
