/*
 * Runs a mesh call inside a RoomSession: it opens local media through CallPlatform, keeps one
 * PeerSession per remote member who counts as in the call, routes incoming signals to those
 * sessions, and reduces everything to an immutable CallSnapshot for watchers. Most public controls
 * hop onto socket.post before touching state, and the timers, roster watch and remote level
 * callbacks also run there. A periodic reconcile compares sessions with the roster, rebuilding,
 * retiring or dropping them, then reapplies the video-size policy and pushes tracks. emit
 * recomputes the snapshot after each change and notifies watchers only when it differs.
 */
package tv.dorvonor.core.call

import org.json.JSONObject
import tv.dorvonor.core.room.Cancel
import tv.dorvonor.core.room.Member
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.room.SocketStatus
import tv.dorvonor.core.room.real
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CallEngine(
    private val session: RoomSession,
    private val platform: CallPlatform,
    private val cfg: CallConfig = CallConfig(),
) {
    companion object {
        private const val SELF = "self"
        /**
         * Most superseded peer ids remembered per member; adding a fifth evicts the oldest.
         */
        const val RETIRED_KEEP = 4
        /**
         * Backgrounding tears the call down only after this delay; returning sooner cancels it.
         */
        const val BACKGROUND_GRACE_MS = 1000L
    }

    /**
     * Hysteresis state for one speaker; quietSince is the last time a sample reached speakingOn.
     */
    class Speaking(var on: Boolean = false, var quietSince: Long = 0)

    private val socket = session.socket

    /**
     * Replaced only by emit when the computed value differs; volatile so readers on other threads
     * see the latest value.
     */
    @Volatile
    var snapshot: CallSnapshot = CallSnapshot(); private set
    private val watchers = CopyOnWriteArrayList<(CallSnapshot) -> Unit>()

    private var phase = CallPhase.IDLE
    @Volatile
    private var stack: CallStack? = null
    private var micOpen = false          // a track currently exists
    private var wantMic = false          // …and is enabled
    private var camOn = false
    private var wantCam = false
    private var videoAllowed = true      // policy verdict for this size
    private var tvMode = false
    private var hidden = false
    private var speaker = true
    private var notice: CallNotice? = null
    private var resume: Wish? = null     // latched on background
    /**
     * Guards reconcile against nested calls made while it is already running.
     */
    private var reconciling = false

    /**
     * At most one session per member id, keyed by member id rather than peer id.
     */
    private val sessions = LinkedHashMap<String, PeerSession>()
    /**
     * Member id to (receive time, sender peer) of the last announce; inCall treats it as liveness
     * until announceTtlMs has passed.
     */
    private val announces = HashMap<String, Pair<Long, String>>()
    private val retired = HashMap<String, ArrayDeque<String>>()       // superseded incarnations
    /**
     * Time of the last createSession per member; throttles rebuilds in reconcile and onBroken.
     */
    private val lastRebuild = HashMap<String, Long>()
    /**
     * Time of the last non-forced announce sent to each member.
     */
    private val lastAnnounce = HashMap<String, Long>()
    private val speaking = HashMap<String, Speaking>()                // self + remote

    private var timer: Cancel? = null
    private var meter: Cancel? = null
    private var hide: Cancel? = null
    /**
     * Time of the last forced announce; reconcile forces another once announceSweepMs has passed.
     */
    private var lastSweep = 0L
    private var closed = false
    /**
     * Unsubscribe callbacks, all run once by close.
     */
    private val off = ArrayList<() -> Unit>()

    init {
        // Frames tagged with another room are dropped; untagged frames are accepted.
        off += socket.on("signal") { f ->
            if (f.real("roomId") != null && f.real("roomId") != session.roomId) return@on
            val from = f.real("from") as? String ?: return@on
            handleSignal(from, f.real("data"))
        }
        // The watch can fire without relevant changes, so the fingerprint comparison keeps
        // reconcile from running on every update.
        off += session.watch {
            socket.post {
                // Reconcile only when the room's roster or flags actually changed.
                val print = fingerprint()
                if (print != roomPrint) {
                    roomPrint = print
                    reconcile(); emit()
                }
            }
        }
        // A closed socket triggers reconcile, which leaves the call if socket.fatal is non-empty.
        off += socket.onStatus { s ->
            if (s == SocketStatus.CLOSED) socket.post { reconcile(); emit() }
        }
        socket.post { emit() }
    }

    // ── membership & liveness ───────────────────────────────────────────

    private fun inCall(m: Member, s: PeerSession?): Boolean {
        if (m.cam || m.mic) return true
        if (s != null && s.phase == SessionPhase.CONNECTED) return true
        val a = announces[m.id] ?: return false
        return socket.now() - a.first < cfg.announceTtlMs
    }

    /**
     * TV mode forces both cam and camDenied to false before the wish is built.
     */
    fun join(tv: Boolean, mic: Boolean, cam: Boolean, micDenied: Boolean = false, camDenied: Boolean = false) =
        socket.post { joinNow(Wish(tv, mic, cam && !tv, micDenied, camDenied && !tv)) }

    private fun joinNow(wish: Wish) {
        // Only joins from IDLE, so a repeated join while joining or in the call is ignored.
        if (closed || phase != CallPhase.IDLE) return
        if (session.state.room == null || session.state.ended) return
        // JOINING is emitted before platform.open so watchers see the attempt.
        phase = CallPhase.JOINING; tvMode = wish.tv; emit()
        // Video policy is decided before media starts, so applyVideo below can refuse the camera.
        videoAllowed = projectedSize() <= cfg.videoMeshLimit
        val opened = runCatching { platform.open(wish.tv, socket::post) }.getOrNull() ?: run {
            // Media never started: leave no half-call behind.
            phase = CallPhase.IDLE; emit(); return
        }
        stack = opened
        // micOpen needs both the wish and a started track; a muted wish keeps the track but
        // disables it.
        micOpen = wish.mic && opened.media.startMic()
        wantMic = micOpen && !wish.muted
        if (micOpen && wish.muted) opened.media.setMicEnabled(false)
        wantCam = wish.cam
        // Only one notice is kept: mic denied first, then missing mic, then camera denied.
        notice = when {
            wish.micDenied -> CallNotice.MIC_DENIED
            wish.mic && !micOpen -> CallNotice.NO_MIC
            wish.camDenied -> CallNotice.CAMERA_DENIED
            else -> null
        }
        applyVideo()
        routeAudio(opened)
        // Phase must be IN before the steps below, since publishFlags, reconcile and announceAll
        // each return early or close sessions otherwise.
        phase = CallPhase.IN
        publishFlags()
        startTimers()
        reconcile()
        announceAll(true)
        emit()
    }

    /** Leave the call but stay in the room. */
    fun leave() = socket.post { resume = null; leaveNow() }

    private fun leaveNow() {
        if (phase == CallPhase.IDLE) return
        phase = CallPhase.IDLE
        timer?.cancel(); timer = null; meter?.cancel(); meter = null
        // Bye is sent to each peer before sessions close, iterating a copy because closeAll
        // mutates the map.
        for ((id, s) in sessions.entries.toList()) send(id, s.remotePeer, s.localPeer, CallWire.bye())
        closeAll()
        // The stack is released only after every session built on it is closed.
        stack?.release(); stack = null
        micOpen = false; camOn = false; wantMic = false; wantCam = false
        notice = null
        announces.clear(); lastAnnounce.clear(); speaking.clear()
        presence(false, false)
        emit()
    }

    private fun closeAll() { for (id in sessions.keys.toList()) dropSession(id) }

    /**
     * closed is permanent: joinNow, handleSignal and reconcile all refuse to act afterwards.
     */
    fun close() = socket.post {
        resume = null; leaveNow()
        closed = true
        hide?.cancel()
        for (u in off) u()
        off.clear()
    }

    // ── media controls ──────────────────────────────────────────────────

    fun setCam(on: Boolean) = socket.post {
        // Camera toggles are ignored outside the call and in TV mode.
        if (phase != CallPhase.IN || tvMode) return@post
        wantCam = on; applyVideo(); publishFlags(); emit()
    }

    fun setMic(on: Boolean) = socket.post {
        // Without an open mic track there is nothing to enable, so the request is dropped.
        if (phase != CallPhase.IN || !micOpen) return@post
        wantMic = on
        stack?.media?.setMicEnabled(on)
        publishFlags(); emit()
    }

    fun setSpeaker(on: Boolean) = socket.post {
        speaker = on
        stack?.let { routeAudio(it) }
        emit()
    }

    /**
     * Not posted; reads the volatile stack directly and does nothing when no call is open.
     */
    fun bind(sink: Any, handle: MediaHandle?) {
        stack?.bind(sink, handle)
    }

    // ── background ──────────────────────────────────────────────────────

    fun background(on: Boolean) = socket.post {
        hide?.cancel(); hide = null
        if (on) {
            hide = socket.after(BACKGROUND_GRACE_MS) {
                hide = null; hidden = true
                if (phase != CallPhase.IDLE) {
                    // muted is recorded as micOpen && !wantMic, so a user who muted comes back
                    // muted.
                    resume = Wish(tvMode, micOpen, wantCam, notice == CallNotice.MIC_DENIED,
                        notice == CallNotice.CAMERA_DENIED, micOpen && !wantMic)
                    leaveNow()
                }
            }
        } else {
            hidden = false
            val r = resume; resume = null
            // Rejoins only if still idle and the room exists and has not ended.
            if (r != null && phase == CallPhase.IDLE && session.state.room != null && !session.state.ended) joinNow(r)
        }
    }

    // ── remote members ──────────────────────────────────────────────────

    private fun send(toId: String, toPeer: String?, fromPeer: String, body: JSONObject) {
        socket.send(
            JSONObject().put("t", "signal").put("roomId", session.roomId).put("to", toId)
                .put("data", CallWire.envelope(fromPeer, toPeer, body)),
        )
    }

    /**
     * Filters in order: addressed to another local peer, retired sender, unknown member, sender
     * not matching the member's current peer; announces are recorded even while not in the call.
     */
    private fun handleSignal(fromId: String, data: Any?) {
        if (closed) return
        val env = CallWire.parse(data) ?: return
        val room = session.state.room ?: return
        val self = selfPeer()
        val to = env.real("to") as? String
        if (to != null && self != null && to != self) return
        val fromPeer = env.real("from") as String
        if (retired[fromId]?.contains(fromPeer) == true) return
        val member = room.members.firstOrNull { it.id == fromId } ?: return
        if (member.peerId != null && member.peerId != fromPeer) return
        val body = env.real("body") as JSONObject
        if (body.real("k") == "announce") announces[fromId] = socket.now() to fromPeer

        if (body.real("k") == "bye") {
            val s = sessions[fromId]
            // Bye is accepted only from the current peer (the session's, else the member's); if
            // neither is known it is accepted.
            if ((s?.remotePeer ?: member.peerId) != null && (s?.remotePeer ?: member.peerId) != fromPeer) return
            announces.remove(fromId)
            dropSession(fromId)
            emit()
            return
        }
        // Outside the call only the announce bookkeeping matters, but it can change the joined
        // count, so emit.
        if (phase != CallPhase.IN) { emit(); return }

        var s = sessions[fromId]
        if (s != null && s.remotePeer != fromPeer) {
            // Restarted under a new peer: superseded, never rebuilt.
            retire(fromId, s.remotePeer); dropSession(fromId); s = null
        }
        if (s == null) {
            // Without a local peer id no session can be built and the signal is dropped.
            s = createSession(fromId, self ?: return, fromPeer)
        }
        s.handle(body)
        emit()
    }

    /** The one remote construction point. */
    private fun createSession(id: String, self: String, peerId: String): PeerSession {
        lastRebuild[id] = socket.now()
        val st = stack!!
        val s = PeerSession(
            memberId = id, localPeer = self, remotePeer = peerId, cfg, tvMode, socket::now,
            send = { b -> send(id, peerId, self, b) },
            onchange = { emit() },
            onbroken = { onBroken(id, peerId) },
            rtc = { rtc -> st.peer(cfg, rtc) },
        )
        sessions[id] = s
        // Tracks are attached at once, with video only if the camera is running.
        s.setTracks(st.media.audio, if (camOn) st.media.video else null, projectedSize())
        return s
    }

    private fun dropSession(id: String) {
        val s = sessions.remove(id) ?: return
        // Removing the speaking entry keeps a departed member from staying lit.
        speaking.remove(id)
        s.close()
    }

    private fun retire(id: String, peerId: String) {
        val q = retired.getOrPut(id) { ArrayDeque() }
        q.addLast(peerId)
        while (q.size > RETIRED_KEEP) q.removeFirst()
    }

    /**
     * Only drops the session; the next reconcile recreates it, and drops within
     * rebuildMinIntervalMs of the last build are skipped.
     */
    private fun onBroken(id: String, peerId: String) {
        val s = sessions[id] ?: return
        if (s.remotePeer != peerId) return
        val now = socket.now()
        if (now - (lastRebuild[id] ?: 0) < cfg.rebuildMinIntervalMs) return
        dropSession(id)
        emit()
    }

    // ── announce / presence ─────────────────────────────────────────────

    private fun announceAll(force: Boolean) {
        if (phase != CallPhase.IN) return
        val room = session.state.room ?: return
        val self = selfPeer() ?: return
        val now = socket.now()
        // A forced run also refreshes room presence and resets the sweep clock.
        if (force) { lastSweep = now; presence(camOn, micOpen && wantMic) }
        val body = CallWire.announce(micOpen && wantMic, camOn, camOn && videoAllowed, hidden)
        for (m in room.members) {
            if (m.id == session.state.selfId || m.peerId == null) continue
            val s = sessions[m.id]
            if (!force && s?.phase == SessionPhase.CONNECTED) continue
            if (!force && now - (lastAnnounce[m.id] ?: 0) <= cfg.announceIntervalMs) continue
            lastAnnounce[m.id] = now
            send(m.id, null, self, body)
        }
    }

    private fun publishFlags() {
        if (phase == CallPhase.IDLE) return
        presence(camOn, micOpen && wantMic)
        for ((id, s) in sessions)
            send(id, s.remotePeer, s.localPeer, CallWire.flags(micOpen && wantMic, camOn, camOn && videoAllowed, hidden))
    }

    private fun presence(cam: Boolean, mic: Boolean) =
        socket.send(JSONObject().put("t", "presence").put("roomId", session.roomId).put("cam", cam).put("mic", mic))

    /** Size of the call counting self, for video policy. */
    private fun projectedSize(): Int {
        val room = session.state.room ?: return 1
        return 1 + room.members.count { it.id != session.state.selfId && inCall(it, sessions[it.id]) }
    }

    // ── reconcile ──────────────────────────────────────────────────────

    private fun reconcile() {
        if (closed || reconciling) return
        reconciling = true
        try { reconcileOnce() } finally { reconciling = false }
    }

    private fun reconcileOnce() {
        val state = session.state
        val room = state.room

        // An ended room or a fatal socket ends the call.
        if (phase != CallPhase.IDLE && (state.ended || socket.fatal.isNotEmpty())) {
            resume = null; leaveNow(); return
        }
        // While not in the call, any leftover sessions are closed.
        if (phase != CallPhase.IN || room == null || state.selfId.isEmpty()) {
            if (sessions.isNotEmpty() && phase != CallPhase.IN) closeAll()
            return
        }
        val now = socket.now()
        val self = selfPeer()
        val members = room.members.associateBy { it.id }

        // First pass drops sessions whose member left the room or no longer counts as in the call.
        for ((id, s) in sessions.entries.toList()) {
            val m = members[id]
            if (m == null) { dropSession(id); announces.remove(id); continue }
            if (!inCall(m, s)) dropSession(id)
        }

        // Second pass creates missing sessions and rebuilds ones whose peer ids changed, throttled
        // by rebuildMinIntervalMs; retired peers are never reconnected.
        if (self != null) {
            for (m in room.members) {
                if (m.id == session.state.selfId) continue
                val peerId = m.peerId
                if (peerId == null || !inCall(m, sessions[m.id])) continue
                if (retired[m.id]?.contains(peerId) == true) continue
                val s = sessions[m.id]
                if (s == null) { createSession(m.id, self, peerId); continue }
                if (s.localPeer == self && s.remotePeer == peerId) continue
                if (now - (lastRebuild[m.id] ?: 0) < cfg.rebuildMinIntervalMs) continue
                // The old remote peer is retired only when the member's peer changed, not when
                // only the local peer changed.
                if (s.remotePeer != peerId) retire(m.id, s.remotePeer)
                dropSession(m.id)
                createSession(m.id, self, peerId)
            }
        }
        for (s in sessions.values.toList()) s.maintain()
        // Policy runs after the session set changed, because projectedSize depends on it, and
        // before tracks are pushed with the new size.
        applyVideoPolicy()
        pushTracks()
        announceAll(now - lastSweep > cfg.announceSweepMs)
    }

    private fun selfPeer(): String? {
        val s = session.state; val room = s.room ?: return null
        return room.members?.firstOrNull { it.id == s.selfId }?.peerId
    }

    // ── video policy ───────────────────────────────────────────────────

    private fun applyVideoPolicy() {
        val allowed = projectedSize() <= cfg.videoMeshLimit
        if (allowed == videoAllowed) return
        videoAllowed = allowed
        applyVideo(); publishFlags()
    }

    private fun applyVideo() {
        val st = stack ?: return
        val want = wantCam && videoAllowed && !tvMode
        when {
            want && !camOn -> {
                camOn = st.media.startCamera()
                // A camera that fails to start clears the wish and sets NO_CAMERA unless another
                // notice is already shown.
                if (!camOn) {
                    wantCam = false
                    if (notice == null) notice = CallNotice.NO_CAMERA
                }
                pushTracks()
            }
            !want && camOn -> {
                // Sessions drop the video track before the camera is stopped.
                camOn = false; pushTracks(); st.media.stopCamera()
            }
        }
    }

    private fun pushTracks() {
        val st = stack ?: return
        val size = projectedSize()
        for (s in sessions.values)
            s.setTracks(st.media.audio, if (camOn) st.media.video else null, size)
    }

    // ── audio route ────────────────────────────────────────────────────

    private fun routeAudio(st: CallStack) {
        (st as? AudioRoute)?.route(speaker)
    }

    // ── levels ─────────────────────────────────────────────────────────

    private fun levels(): Cancel = socket.after(cfg.levelIntervalMs) {
        if (phase != CallPhase.IN) { meter = null; return@after }
        val media = stack?.media
        if (media != null && level(SELF, if (micOpen && wantMic) media.level() else 0.0)) emit()
        for ((id, s) in sessions.entries.toList()) {
            s.remoteLevel { d ->
                socket.post { if (sessions[id] === s && level(id, d)) emit() }
            }
        }
        meter = levels()
    }

    /** Returns true when the displayed speaking state changed. */
    private fun level(id: String, db: Double?): Boolean {
        val s = speaking.getOrPut(id) { Speaking() }
        val now = socket.now()
        val before = s.on
        val d = db ?: 0.0
        if (d >= cfg.speakingOn) { s.on = true; s.quietSince = now }
        else if (s.on && d < cfg.speakingOff && now - s.quietSince > cfg.speakingHangMs) s.on = false
        return before != s.on
    }

    // ── projection ─────────────────────────────────────────────────────

    private fun compute(): CallSnapshot {
        val state = session.state
        val room = state.room
        val tiles = ArrayList<CallTile>()
        var joined = 0

        if (room != null) {
            val me = room.members.firstOrNull { it.id == state.selfId }
            if (me != null && phase != CallPhase.IDLE)
                tiles += CallTile(
                    me.id, me.name, me.color, true, TileStatus.SELF,
                    micOpen && wantMic, camOn, hidden, micOpen && wantMic && (speaking[SELF]?.on == true),
                    if (camOn) stack?.media?.video else null, if (camOn) 1 else 0,
                )

            for (m in room.members) {
                if (m.id == state.selfId) continue
                val s = sessions[m.id]
                if (!inCall(m, s)) continue
                joined++
                if (phase == CallPhase.IDLE) continue
                val r = if (s?.flagsKnown == true) s.remote else null
                tiles += CallTile(
                    memberId = m.id, name = m.name, color = m.color, self = false,
                    status = statusOf(m, s),
                    mic = r?.mic ?: m.mic, cam = r?.cam ?: m.cam, away = r?.away ?: false,
                    speaking = speaking[m.id]?.on == true,
                    video = if (s?.hasVideo == true && !tvMode) s.remoteVideo else null,
                    revision = s?.revision ?: 0,
                )
            }
        }
        // DEGRADED replaces the notice only while in a non-TV call whose video policy forbids
        // video.
        return CallSnapshot(
            phase, tiles, joined, micOpen && wantMic, camOn, micOpen, videoAllowed, speaker,
            if (videoAllowed || phase != CallPhase.IN || tvMode) notice else CallNotice.DEGRADED,
            size = if (phase == CallPhase.IDLE) joined else joined + 1,
        )
    }

    /**
     * A closed session shows as connecting because reconcile may rebuild it; no session and no
     * peer id shows as offline.
     */
    private fun statusOf(m: Member, s: PeerSession?): TileStatus = when (s?.phase) {
        SessionPhase.CONNECTED -> TileStatus.CONNECTED
        SessionPhase.INTERRUPTED -> TileStatus.INTERRUPTED
        SessionPhase.FAILED -> TileStatus.FAILED
        SessionPhase.CLOSED -> TileStatus.CONNECTING
        SessionPhase.CONNECTING, null -> if (m.peerId == null) TileStatus.OFFLINE else TileStatus.CONNECTING
    }

    /**
     * The empty start value never equals a fingerprint, so the first roster update always
     * reconciles.
     */
    private var roomPrint: String = ""

    /**
     * Covers room, self, host, ended flag and each member's id, peer, cam, mic and name.
     */
    private fun fingerprint(): String {
        val state = session.state
        val room = state.room ?: return "none|${state.selfId}|${state.ended}"
        val b = StringBuilder()
        b.append(room.id).append('|').append(state.selfId).append('|')
            .append(room.hostId).append('|').append(state.ended)
        for (m in room.members)
            b.append(';').append(m.id).append(':').append(m.peerId ?: "-").append(':')
                .append(if (m.cam) 1 else 0).append(if (m.mic) 1 else 0).append(':').append(m.name)
        return b.toString()
    }

    private fun startTimers() {
        if (timer == null) timer = tick()
        if (meter == null) meter = levels()
    }

    private fun tick(): Cancel = socket.after(cfg.reconcileIntervalMs) {
        if (phase != CallPhase.IN) return@after
        reconcile(); emit(); timer = tick()
    }

    // ── subscription ───────────────────────────────────────────────────

    fun watch(fn: (CallSnapshot) -> Unit): () -> Unit {
        watchers += fn
        fn(snapshot)
        return { watchers -= fn }
    }

    /**
     * Equality suppresses duplicate snapshots; an exception thrown by one watcher does not stop
     * the others.
     */
    private fun emit() {
        val next = compute()
        if (next == snapshot) return
        snapshot = next
        for (fn in watchers) {
            try {
                fn(next)
            } catch (e: Exception) {
            }
        }
    }
}
