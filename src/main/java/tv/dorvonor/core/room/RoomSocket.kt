/*
 * Keeps one client connection to a room server over a Transport from Dial, handshaking with hello
 * and welcome, resuming with a server-issued token, retrying with jittered backoff and pinging for
 * liveness and clock offset. Public calls such as send, connect, close and wake only post work to
 * the Loop, and transport callbacks are posted back to it too. Each callback carries the
 * generation of its dial, so events from a replaced transport are dropped. Frames sent before
 * welcome wait in a bounded queue that is flushed on welcome. Close codes and server errors decide
 * between stopping for good, with fatal set, and reconnecting.
 */
package tv.dorvonor.core.room

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow

/**
 * headers is called again on every dial, so each reconnect sends fresh values; random only feeds
 * the jitter in backoffMs.
 */
class RoomSocket(
    private val name: String,
    val protocol: Int,
    private val url: String,
    private val dial: Dial,
    internal val loop: Loop,
    private val headers: () -> Map<String, String> = { emptyMap() },
    private val random: () -> Double = { Math.random() },
) {
    val status: SocketStatus
        get() = status_
    val memberId: String
        get() = memberId_
    val peerId: String
        get() = peerId_
    val fatal: String
        get() = fatal_

    /** Last server rejection: an error code, or a close code. */
    val notice: Any?
        get() = notice_

    /** Server clock minus local clock, from the lowest-RTT sample; null until a pong gives a sample. */
    fun offsetMs(): Double? {
        // The sample with the smallest round trip is used because its midpoint estimate has the
        // least room for error.
        val best = samples.minByOrNull { it.rttMs } ?: return null
        return best.offsetMs
    }

    /** Current server-time estimate: local + offset. */
    fun serverNow(): Double = now() + (offsetMs() ?: 0.0)

    val samples: List<TimeSample>
        get() = samples_

    val queued: Int
        get() = queue.size

    fun now(): Long = loop.now()

    fun post(fn: () -> Unit) {
        loop.post(fn)
    }

    fun after(ms: Long, fn: () -> Unit): Cancel = loop.after(ms, fn)

    // Listeners are called only when the status actually changes, and the returned function
    // unsubscribes.
    fun onStatus(fn: (SocketStatus) -> Unit): () -> Unit {
        statusListeners.add(fn)
        return { statusListeners.remove(fn) }
    }

    /** Subscribe by `t` ("*" = every frame). Returns the unsubscribe function. */
    fun on(type: String, fn: (JSONObject) -> Unit): () -> Unit {
        // CopyOnWriteArrayList lets emit iterate a snapshot while a listener unsubscribes during
        // delivery.
        val list = listeners.getOrPut(type) { CopyOnWriteArrayList() }
        list.add(fn)
        return { list.remove(fn) }
    }

    /** Send a frame, or queue it until welcome; the queue is flushed on welcome, dropped on close. */
    fun send(frame: JSONObject) = post { sendNow(frame) }

    fun connect() = post(::connectNow)

    /** Leave the room: mark closed, cancel timers, drop the socket and queue. */
    fun close() = post(::closeTask)

    /** "You're back" hint: reconnect now instead of on backoff; no-ops unless reconnecting. */
    fun wake() = post(::wakeTask)

    /** Reason the socket gave up for good; empty while retrying is allowed. */
    @Volatile
    private var fatal_: String

    @Volatile
    private var memberId_: String
    @Volatile
    private var peerId_: String
    @Volatile
    private var notice_: Any?
    @Volatile
    private var samples_: List<TimeSample>

    // --- internals ---

    @Volatile
    private var status_: SocketStatus

    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<(JSONObject) -> Unit>>()
    private val statusListeners = CopyOnWriteArrayList<(SocketStatus) -> Unit>()
    private val queue = ArrayDeque<JSONObject>()
    private var ws: Transport? = null
    private var resumeToken: String? = null
    private var attempt = 0
    private var pinger: Cancel? = null
    private var pingsSent = 0
    private var lastPongAt = 0L
    private var gen = 0 // bumps per dial; stale callbacks of a replaced transport are ignored
    // Every pending handle made by later(), so close and wake can cancel reconnect,
    // connect-timeout and ping timers together.
    private val timers = HashSet<Cancel>()

    init {

        status_ = SocketStatus.IDLE;
        fatal_ = "";
        memberId_ = "";
        peerId_ = "";
        notice_ = null;
        samples_ = emptyList()
    }

    // The wrapped callback removes its own handle from timers before running fn, so timers only
    // holds timers that have not yet fired.
    private fun later(delay: Long, fn: () -> Unit): Cancel {
        var h: Cancel? = null
        val handle = after(delay) {
            h?.let { timers.remove(it) }; fn()
        }
        h = handle
        timers.add(handle)
        return handle
    }

    private fun cancel(h: Cancel?) {
        if (h == null) return
        timers.remove(h)
        h.cancel()
    }

    // Listener exceptions are swallowed so one failing listener cannot stop the others or the loop
    // task.
    private fun setStatus(s: SocketStatus) {
        if (status_ != s) {
            status_ = s;
            statusListeners.forEach {
                try {
                    it(s)
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun emit(msg: JSONObject) {
        // The cast holds because parseFrame only returns objects whose t is a String; listeners
        // for that exact type run before "*" listeners.
        val t = msg.opt("t") as String
        val all = (listeners[t] ?: emptyList()) + (listeners["*"] ?: emptyList())
        all.forEach {
            try {
                it(msg)
            } catch (e: Exception) {
            }
        }
    }

    /** Dials a new transport unless fatal, already open or connecting, or a dial is still in flight. */
    private fun connectNow() {
        // Checking ws != null stops a second dial while a transport is still waiting for its
        // welcome.
        if (fatal_.isNotEmpty() || status_ == SocketStatus.OPEN || status_ == SocketStatus.CONNECTING || ws != null) return
        setStatus(if (attempt > 0) SocketStatus.RECONNECTING else SocketStatus.CONNECTING)
        val g = ++gen
        var giveUp: Cancel? = null
        val events = object : TransportEvents {
            override fun onOpen() {
                loop.post { openTask(g) }
            }

            override fun onText(text: String) {
                loop.post { textTask(g, text) }
            }

            override fun onBinary() {
                /* binary frames are ignored */
            }

            override fun onClosed(code: Int, reason: String) {
                loop.post {
                    // close() nulls ws before closing the transport, so its close event is ignored
                    // here and does not schedule a reconnect.
                    if (g == gen && ws != null) {
                        cancel(giveUp)
                        dropped(code, reason)
                    }
                }
            }
        }
        val conn = try {
            dial.open(url, headers(), events)
        } catch (e: Exception) {
            // synchronous dial failure: don't stay CONNECTING; go through the backoff path instead.
            scheduleReconnect()
            return
        }
        ws = conn
        // Give up on a connect that never opens.
        giveUp = later(CONNECT_TIMEOUT_MS) { connectTimeout(g, conn) }
    }

    private fun connectTimeout(g: Int, conn: Transport) {
        if (g == gen && status_ != SocketStatus.OPEN) conn.close(
            1000,
            "connect timeout",
        )
    }

    // Example: close 1008 sets fatal to session-expired, clears the resume token, sets notice to
    // 1008 and ends in CLOSED; close 4005 only sets notice and goes to backoff.
    private fun dropped(code: Int, reason: String) {
        ws = null
        stopPings()
        if (code == CLOSE_PROTOCOL) {
            fatal_ = "protocol-mismatch"
        } else if (reason == "cleartext-refused") {
            fatal_ = "cleartext-refused"
        } else if (code == CLOSE_POLICY || code == CLOSE_UNAUTHENTICATED || reason == "session-expired" ||
            reason == "http-401"
        ) {
            fatal_ = "session-expired"
            resumeToken = null
        }
        if (code == CLOSE_POLICY || code == CLOSE_IDLE || code == CLOSE_PROTOCOL || code == CLOSE_UNAUTHENTICATED) {
            notice_ = code
        }
        if (fatal_.isNotEmpty()) {
            setStatus(SocketStatus.CLOSED)
            return
        }
        if (status_ == SocketStatus.CLOSED) return
        scheduleReconnect()
    }

    /** Retry with backoff; the attempt counter resets on welcome. */
    private fun scheduleReconnect() {
        setStatus(SocketStatus.RECONNECTING)
        // attempt is read before it is incremented, so the first retry uses n = 0.
        later(backoffMs(attempt++), ::reconnectTask)
    }

    private fun reconnectTask() {
        if (status_ != SocketStatus.RECONNECTING) return
        // status is set to IDLE without notifying so that connectNow's guard passes; listeners
        // then see RECONNECTING again because attempt > 0.
        status_ = SocketStatus.IDLE; connectNow()
    }

    /** Jittered backoff in [cap/2, cap], where cap = min(RECONNECT_MAX_MS, RECONNECT_BASE_MS * 2^n). */
    fun backoffMs(n: Int): Long {
        // Example: n = 0 gives cap 500 and a delay of 250–500 ms; n = 3 gives cap 4000 and
        // 2000–4000 ms; from n = 5 on, 16000 is capped to 10000, so the delay is 5000–10000 ms.
        val cap = minOf(
            RECONNECT_MAX_MS.toDouble(),
            2.0.pow(minOf(n, 10)) * RECONNECT_BASE_MS,
        )
        return Math.round(cap / 2 + random() * (cap / 2))
    }

    private fun closeTask() {
        setStatus(SocketStatus.CLOSED)
        // This also cancels the pinger and any connect timeout; ws is cleared before conn.close,
        // so the resulting close event is ignored.
        timers.toList().forEach(::cancel)
        val conn = ws
        ws = null; queue.clear(); conn?.close(1000, "bye")
    }

    private fun wakeTask() {
        // Acts only while waiting on a backoff timer with no transport; the pending reconnect
        // timer is cancelled, and attempt is kept, so backoff still grows if this dial also fails.
        if (status_ != SocketStatus.RECONNECTING || ws != null) return
        timers.toList().forEach(::cancel)
        status_ = SocketStatus.IDLE; connectNow()
    }

    private fun openTask(g: Int) {
        if (g != gen) return
        opened()
    }

    private fun textTask(g: Int, data: String) {
        if (g != gen) return
        received(data)
    }

    private fun sendNow(frame: JSONObject) {
        val conn = ws
        if (status_ == SocketStatus.OPEN && conn != null) {
            conn.send(frame.toString()); return
        }
        if (frame.opt("t") == "ping") return // pings are never queued
        if (fatal_.isNotEmpty()) return // will never flush
        queue.addLast(frame)
        // Example: with 64 frames queued, a 65th evicts the oldest.
        while (queue.size > QUEUE_MAX) queue.removeFirst() // drop the oldest over QUEUE_MAX
    }

    private fun received(data: String) {
        val msg = parseFrame(data) ?: return
        // Welcome, pong and error frames update state first and are still delivered to listeners
        // afterward.
        when (msg.opt("t")) {
            "welcome" -> welcomed(msg)
            "pong" -> pong(msg)
            "error" -> serverError(msg)
        }
        emit(msg)
    }

    private fun serverError(msg: JSONObject) {
        // A missing code becomes the empty string; protocol-mismatch only marks the socket fatal
        // here, and the socket reaches CLOSED when the transport later drops.
        val code = msg.opt("code")?.toString() ?: ""
        notice_ = code
        if (code == "protocol-mismatch") fatal_ = code
        if (code == "no-member" && msg.opt("fatal") == true) {
            // the server no longer knows this member: forget the resume token and drop
            resumeToken = null
            // Close code 1000 is not fatal in dropped, so the socket reconnects and sends hello
            // without a resume token.
            ws?.close(1000, "no member")
        }
    }

    private fun opened() {
        // The status stays as it was until welcome arrives; only then is it OPEN and the queue
        // flushed.
        val hello =
            JSONObject().put("t", "hello").put("name", name).put("protocol", protocol)
        if (resumeToken != null) hello.put("resumeToken", resumeToken)
        ws?.send(hello.toString())
    }

    private fun welcomed(msg: JSONObject) {
        // oversized resume tokens are ignored
        (msg.opt("resumeToken") as? String)?.takeIf { it.length <= 128 }?.let { resumeToken = it }
        val you = msg.opt("you") as? JSONObject
        if (you != null) {
            (you.opt("id") as? String)?.let { memberId_ = it }
            peerId_ = you.opt("peerId") as? String ?: ""
        }
        attempt = 0
        notice_ = null
        samples_ = emptyList()
        pingsSent = 0
        // Counting the pong timeout from welcome gives a new connection a full PONG_TIMEOUT_MS
        // before its first pong is due.
        lastPongAt = loop.now()
        setStatus(SocketStatus.OPEN)
        // Queued frames are sent oldest first, after the status is OPEN, so sendNow calls made by
        // status listeners go straight to the transport.
        while (queue.isNotEmpty()) ws?.send(queue.removeFirst().toString())
        ping()
    }

    private fun ping() {
        val conn = ws
        if (status_ != SocketStatus.OPEN || conn == null) return
        // Code 4000 is not fatal in dropped, so a pong timeout leads to a backoff reconnect.
        if (loop.now() - lastPongAt > PONG_TIMEOUT_MS) {
            conn.abort(4000, "pong timeout")
            return
        }
        conn.send(JSONObject().put("t", "ping").put("t0", loop.now()).toString())
        // pingsSent is incremented before the check, so pings 1 to 4 are each followed 120 ms
        // later by the next, and after the fifth the gap becomes 15 s.
        pinger = later(if (++pingsSent < PING_BURST) PING_BURST_MS else PING_INTERVAL_MS) { ping() }
    }

    private fun pong(msg: JSONObject) {
        val now = loop.now()
        lastPongAt = now
        val t0 = (msg.opt("t0") as? Number)?.toDouble() ?: return
        val t1 = (msg.opt("t1") as? Number)?.toDouble() ?: return
        if (t0.isNaN() || t1.isNaN()) return
        val local = now.toDouble()
        // A local clock that moved backwards would give a negative RTT, so that sample is skipped.
        if (local < t0) return
        // Example: t0 = 1000, reply at local 1100 with t1 = 5060 gives RTT 100 and offset 5060 −
        // 1050 = 4010; only the latest 16 samples are kept.
        samples_ = (samples_ + TimeSample((local - t0).toLong(), t1 - (local + t0) / 2, now)).takeLast(16)
    }

    private fun stopPings() {
        cancel(pinger); pinger = null
    }

    companion object {
        const val PONG_TIMEOUT_MS = 30_000L
        const val PING_INTERVAL_MS = 15_000L
        const val PING_BURST = 5 // first pings after welcome, PING_BURST_MS apart
        const val PING_BURST_MS = 120L
        const val RECONNECT_BASE_MS = 500L
        const val RECONNECT_MAX_MS = 10_000L
        const val CONNECT_TIMEOUT_MS = 10_000L
        const val QUEUE_MAX = 64

        const val CLOSE_PROTOCOL = 4002
        const val CLOSE_UNAUTHENTICATED = 4003
        const val CLOSE_IDLE = 4005
        const val CLOSE_POLICY = 1008

        fun parseFrame(text: String): JSONObject? {
            // Text over 524288 characters, text that is not valid JSON, or JSON without a string t
            // all yield null, so received drops the frame.
            if (text.length > 524288) return null
            val obj = try {
                JSONObject(text)
            } catch (e: Exception) {
                return null
            }
            return if (obj.opt("t") is String) obj else null
        }

        fun urlFor(baseUrl: String): String =
            baseUrl.trimEnd('/').replaceFirst(Regex("^http"), "ws") + "/rooms/ws"
    }
}
