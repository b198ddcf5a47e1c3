package tv.dorvonor.core.room

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/**
 * Speaks the room wire and folds it into ONE [SessionState]; every surface reads the state and
 * every mutation is a socket frame.
 */
class RoomSession(
    val socket: RoomSocket,
    roomId: String,
) {
    @Volatile var state = SessionState(roomId = roomId, selfId = socket.memberId)
        private set
    private val watchers = CopyOnWriteArrayList<(SessionState) -> Unit>()

    /** Called AFTER the state publishes when the active room's SOURCE changes. */
    private val sourceWatchers = CopyOnWriteArrayList<(Room) -> Unit>()
    private var lastReady = 0L
    private var name: String? = null
    /** True once THIS session sent a claim frame, until [resetClaim]. */
    @Volatile private var claimOut = false

    private val off = mutableListOf<() -> Unit>()

    val follower = Follower()

    private val pin = SourcePinWatcher()
    private val pinSeq = AtomicLong()
    private var pinTimer: Cancel? = null

    // ── reads ──────────────────────────────────────────────────────────────────

    val roomId: String get() = state.roomId

    /** A frame without a room id belongs to every room; otherwise it must name this one. */
    private fun forRoom(body: JSONObject): Boolean {
        // A top-level roomId takes precedence over room.id.
        val id = body.real("roomId") ?: (body.real("room") as? JSONObject)?.real("id")
        return id == null || id == state.roomId
    }

    /** Watch the state. Fires AFTER each published transition; a failing watcher is skipped. */
    fun watch(fn: (SessionState) -> Unit): () -> Unit {
        watchers.add(fn)
        return { watchers.remove(fn) }
    }

    /** Watch the active room's SOURCE change — fired AFTER the state publishes. */
    fun onSource(fn: (Room) -> Unit): () -> Unit {
        sourceWatchers.add(fn)
        return { sourceWatchers.remove(fn) }
    }

    // ── lifecycle ──────────────────────────────────────────────────────────────

    /** Connect and speak the join. */
    fun join(name: String? = null) {
        this.name = name
        // Join on every handshake.
        off +=
            socket.on("welcome") {
                set(state.copy(selfId = socket.memberId, notice = null))
                sendJoin()
            }
        fun on(type: String, cb: (JSONObject) -> Unit) {
            off += socket.on(type) { body -> if (forRoom(body)) cb(body) }
        }
        on("roomState") { roomState(it) }
        on("presence") { presence(it) }
        on("setSource") { newSource(it) }
        on("clock") { clock(it) }
        on("ready") { memberReady(it) }
        off +=
            socket.on("error") { b ->
                set(
                    state.copy(
                        notice = (b.opt("code") ?: "").toString(),
                        ended = state.ended || b.opt("ended") == true,
                    ),
                )
            }
        off += socket.onStatus { st ->
            if (st == SocketStatus.CLOSED || st == SocketStatus.RECONNECTING) {
                set(state.copy(notice = socket.notice ?: socket.fatal.takeIf { it.isNotEmpty() }))
            }
        }
        // If the socket is already open, the join goes out at once; otherwise it connects and the
        // welcome handler joins.
        socket.post {
            if (socket.status == SocketStatus.OPEN) {
                set(state.copy(selfId = socket.memberId))
                sendJoin()
            } else {
                socket.connect()
            }
        }
    }

    private fun roomState(b: JSONObject) {
        val room = RoomWire.room(b.real("room")) ?: return
        val prior = state.room
        // With no prior room, sameSource is also true when the new room has no epoch, so the
        // source-change test below checks prior == null as well.
        val sameSource = prior?.sourceEpoch == room.sourceEpoch
        synchronized(this) {
            // The follower is reset before the new clock is offered, so a clock from a new epoch
            // is not judged against the old line; -1L is offered when the room carries no epoch.
            if (!sameSource) follower.reset()
            room.clock?.let { follower.offer(it, room.sourceEpoch ?: -1L) }
        }
        set(state.copy(room = room))
        // A first-seen room or a new source epoch is a source change.
        if (!sameSource || prior == null) sourceChanged(room)
        // Every roomState frame reaches the pin watcher, after the state and source watchers have
        // seen it.
        pin.answer(room)
    }

    private fun presence(b: JSONObject) {
        val joined = RoomWire.member(b.real("member")) ?: return
        val prior = state.room ?: return
        val isGone = b.real("event") == "leave"
        val members =
            when {
                isGone -> prior.members.filter { it.id != joined.id }
                // An update REPLACES the SAME member WHOLE.
                prior.members.any { it.id == joined.id } ->
                    prior.members.map { if (it.id == joined.id) joined else it }
                else -> listOf(joined) + prior.members
            }
        // A leave never moves the host: hostId stays even when the leaving member held it.
        val hostId = if (joined.isHost && !isGone) joined.id else prior.hostId
        set(
            state.copy(
                room =
                    prior.copy(
                        members =
                            members.map { it.copy(isHost = it.id == hostId) },
                        hostId = hostId,
                    ),
            ),
        )
    }

    private fun newSource(b: JSONObject) {
        val prior = state.room ?: return
        val source = RoomWire.source(b.real("source")) ?: return
        synchronized(this) { follower.reset() } // adopted whole: the new line starts resting
        // The old clock belonged to the previous source, so the room has no clock until one is
        // accepted.
        val room = prior.copy(source = source, clock = null)
        set(state.copy(room = room))
        sourceChanged(room)
    }

    private fun clock(b: JSONObject) {
        val prior = state.room ?: return
        val clock = RoomWire.clock(b.real("clock")) ?: return
        val accepted =
            synchronized(this) {
                follower.offer(clock, prior.sourceEpoch ?: -1L)
            }
        // A clock the follower rejects leaves the state untouched.
        if (accepted) set(state.copy(room = prior.copy(clock = clock)))
    }

    private fun memberReady(b: JSONObject) {
        val prior = state.room ?: return
        val id = b.real("memberId") as? String ?: return
        // A missing state falls back to "idle"; a missing position or drift keeps the member's
        // previous value.
        val memberState = b.real("state") as? String ?: "idle"
        val position = (b.real("positionSec") as? Number)?.toDouble()
        val drift = (b.real("driftSec") as? Number)?.toDouble()
        set(
            state.copy(
                room =
                    prior.copy(
                        members =
                            prior.members.map {
                                // An unknown member id changes no member, but the state is still
                                // published.
                                if (it.id == id) {
                                    it.copy(
                                        state = memberState,
                                        positionSec = position ?: it.positionSec,
                                        driftSec = drift ?: it.driftSec,
                                    )
                                } else {
                                    it
                                }
                            },
                    ),
            ),
        )
    }

    /** Publishes [state] with the host flag derived from the room, then notifies the watchers. */
    private fun set(state: SessionState) {
        val room = state.room
        val next =
            state.copy(
                isHost = room != null && state.selfId.isNotEmpty() && room.hostId == state.selfId,
            )
        synchronized(this) {
            this.state = next
        }
        // Watchers run outside the lock; only Exception is swallowed, so other Throwables still
        // propagate.
        for (watcher in watchers) {
            try {
                watcher(next)
            } catch (e: Exception) {
            }
        }
    }

    private fun sourceChanged(room: Room) {
        for (watcher in sourceWatchers) {
            try {
                watcher(room)
            } catch (e: Exception) {
            }
        }
    }

    private fun sendJoin() {
        socket.send(
            JSONObject().put("t", "join").put("roomId", state.roomId).also {
                val n = name
                if (!n.isNullOrEmpty()) it.put("name", n)
            },
        )
    }

    /** Reports this copy's playback; unforced reports go out at most once a second. */
    fun ready(memberState: String, positionSec: Double, bufferedAheadSec: Double, force: Boolean = false) {
        val n = socket.now()
        // Example: a report at 5000 ms drops one at 5600 ms and lets one at 6000 ms through. A
        // forced report also restarts the one-second window.
        if (!force && n - lastReady < 1000L) return
        lastReady = n
        val fields =
            JSONObject().put("t", "ready").put("roomId", state.roomId).put("state", memberState)
                .put("positionSec", positionSec).put("bufferedAheadSec", bufferedAheadSec)
        val drift = synchronized(this) { follower.driftSec }
        // Drift is rounded to milliseconds: 0.12345 becomes 0.123.
        if (drift != null) fields.put("driftSec", Math.round(drift * 1000) / 1000.0)
        socket.send(fields)
    }

    fun leave() {
        socket.send(JSONObject().put("t", "leave").put("roomId", state.roomId))
        close()
    }

    fun close() {
        // The list is cleared after the handlers are removed, so a second close does nothing.
        off.forEach { it() }
        off.clear()
    }

    // ── typed verbs ────────────────────────────────────────────────────────────

    fun setSource(offer: SourceOffer) =
        check(!managed) { "managed rooms take a release selection: setManagedSource" }.also {
            if (!state.isHost) claimHost()
            socket.send(
                JSONObject().put("t", "setSource").put("roomId", state.roomId).put(
                    "source",
                    JSONObject().put("content", RoomWire.contentJson(offer.content))
                        .put(
                            "candidate",
                            JSONObject().put("id", offer.candidateId).put("url", offer.candidateUrl)
                                .also { c -> offer.quality?.let { c.put("quality", it) } },
                        )
                        .put("durationSec", 0).put("epoch", 0),
                ),
            )
        }

    /** Publishes the host's clock for the current source. Returns whether the frame went. */
    fun intent(playing: Boolean, positionSec: Double): Boolean {
        val room = state.room ?: return false
        // Without an epoch no claim and no frame is sent.
        val epoch = room.sourceEpoch ?: return false // nothing minted — nothing to express
        if (!state.isHost) claimHost()
        val riding =
            synchronized(this) {
                follower.publish(positionSec, playing, socket.serverNow(), epoch)
            }
        socket.send(JSONObject().put("t", "clock").put("roomId", state.roomId).put("clock", RoomWire.clockJson(riding)))
        return true
    }

    /** Claim the host grant. Sent at most once until [resetClaim]. */
    fun claimHost() {
        // The flag is not cleared on reconnect; only resetClaim re-arms it.
        if (claimOut) return
        claimOut = true
        socket.send(JSONObject().put("t", "claimHost").put("roomId", state.roomId))
    }

    /** Re-arms [claimHost]. */
    fun resetClaim() {
        claimOut = false
    }

    @Synchronized fun seeked(atMs: Long) = follower.seeked(atMs)

    // ── the committed line ────────────────────────────────────────────────────

    /** Where playback must be now by the followed line; null until a line exists. */
    @Synchronized fun lineSec(): Double? = follower.target(socket.serverNow())

    @Synchronized fun steer(media: MediaSample, atMs: Long): Steer? =
        if (follower.applied != null) follower.steer(media, socket.serverNow(), atMs) else null

    @Synchronized fun linePlaying(): Boolean? = follower.applied?.let { it.rate != 0.0 }
    @Synchronized fun hasLine(): Boolean = follower.applied != null

    /**
     * Starting requires the host, no applied line yet, and a minted source epoch.
     */
    @Synchronized fun canStart(): Boolean = state.isHost && follower.applied == null && state.room?.sourceEpoch != null

    /** Rooms speaking wire protocol 2 hold a managed source. */
    val managed: Boolean get() = socket.protocol == 2

    /** Pins a release selection and answers through [onAnswer], unless a newer pin replaced it. */
    fun setManagedSource(selectionId: String, expectedEpoch: Long, target: SourceContent, onAnswer: (SourcePinWatcher.Answer) -> Unit) {
        socket.post {
            // Arm under a fresh ticket BEFORE the frame flies, so only the newest pin answers.
            val ticket = pinSeq.incrementAndGet()
            // The earlier pin's timer is cancelled; even if it already fired, its ticket no longer
            // matches.
            pinTimer?.cancel()
            pin.arm(expectedEpoch, target) { verdict ->
                if (pinSeq.get() == ticket) {
                    pinTimer?.cancel()
                    pinTimer = null
                    onAnswer(verdict)
                }
            }
            if (!state.isHost) claimHost()
            socket.send(
                JSONObject().put("t", "setManagedSource").put("roomId", state.roomId)
                    .put("selectionId", selectionId).put("expectedEpoch", expectedEpoch),
            )
            // Unanswered within ten seconds: the watcher times out.
            pinTimer = socket.after(10_000L) {
                // Times out only if no newer pin has been armed since.
                if (pinSeq.get() == ticket) {
                    pin.timeout()
                }
            }
        }
    }

    /** Pins a release selection against the room's current shared release epoch. */
    fun setManagedSource(selectionId: String) {
        if (!state.isHost) claimHost()
        // Sends 0 as the expected epoch when the room has no shared release.
        val epoch = state.room?.sharedRelease?.epoch ?: 0L
        socket.send(
            JSONObject().put("t", "setManagedSource").put("roomId", state.roomId)
                .put("selectionId", selectionId).put("expectedEpoch", epoch),
        )
    }
}
