/*
 * Runs offer/answer negotiation, ICE exchange and media for one remote member over an RtcPeer.
 * Incoming signalling bodies enter through handle(), and the peer's own callbacks enter through
 * the RtcEvents object; outgoing offers, answers and candidates leave through send. negotiate()
 * and onDescription() share makingOffer, ignoreOffer and settingRemoteAnswerPending to settle
 * offer collisions. A timer calling maintain() retries offers, creates fallback transceivers,
 * restarts ICE or reports a broken session through onbroken. After close(), every entry point
 * returns early or does nothing.
 */
package tv.dorvonor.core.call

import org.json.JSONObject
import tv.dorvonor.core.room.real

/**
 * One remote participant in the call mesh.
 *
 * Negotiation follows the perfect-negotiation pattern: the polite side yields on an
 * offer collision, the impolite side ignores the colliding offer. Remote ICE candidates
 * that arrive before the remote description are buffered and flushed once it is set.
 */
class PeerSession(
    val memberId: String,
    val localPeer: String,
    val remotePeer: String,
    private val cfg: CallConfig,
    private val videoOff: Boolean, // audio-only at negotiation
    private val now: () -> Long,
    private val send: (JSONObject) -> Unit,
    private val onchange: () -> Unit,
    private val onbroken: (String) -> Unit,
    rtc: (RtcEvents) -> RtcPeer,
) {
    /**
     * Only the non-polite side creates transceivers at construction, ignores colliding offers and
     * restarts ICE. The polite side waits for an offer or for the fallback in maintain().
     */
    val polite: Boolean =
        isPolite(localPeer, remotePeer)
    val createdAt: Long = now()
    var phase: SessionPhase = SessionPhase.CONNECTING
        private set
    var phaseSince: Long = createdAt
        private set
    var remote = RemoteFlags()
        private set
    /**
     * Participant count from the last setTracks call, starting at 2. cap() passes it to
     * videoBitrateFor.
     */
    private var participants = 2
    /**
     * Candidates that arrive before any remote description is set. flushIce hands them over in
     * arrival order.
     */
    private val pendingIce = ArrayList<Ice>()
    /**
     * SDP of the last remote description being applied, used to detect repeats. It is reset to
     * empty on failure, and onDescription never treats an empty sdp as a repeat.
     */
    private var lastRemoteSdp = ""

    private val pc = rtc(
        object : RtcEvents {
            override fun iceCandidate(ice: Ice?) {
                if (!closed) send(CallWire.ice(ice))
            }
            override fun negotiationNeeded() = negotiate()
            override fun remoteTrack(kind: String, handle: MediaHandle?) = adoptTrack(kind, handle)
            override fun connectionState(state: PcState) = onConnectionState(state)
        },
    )

    private var closed = false
    private var makingOffer = false
    private var ignoreOffer = false
    private var settingRemoteAnswerPending = false

    private var offerSentAt = 0L
    private var restartedAt = 0L

    private var wantAudio: MediaHandle? = null
    private var wantVideo: MediaHandle? = null
    /**
     * Audio/video pair last pushed to the peer. Null means nothing has been applied yet, so the
     * next applyTracks always pushes.
     */
    private var applied: Pair<MediaHandle?, MediaHandle?>? = null

    var remoteVideo: MediaHandle? = null
        private set
    var hasRemoteAudio = false
        private set

    var flagsKnown = false
        private set
    var revision = 0
        private set

    /**
     * Before any flags arrive, a remote video track alone is enough. After flags arrive, the
     * remote must also report sendingVideo.
     */
    val hasVideo: Boolean get() = remoteVideo != null && (!flagsKnown || remote.sendingVideo)

    init {
        if (!polite) createTransceivers()
    }

    private fun adoptTrack(kind: String, handle: MediaHandle?) {
        if (closed) return
        // Any kind other than "video" is counted as audio.
        if (kind == "video") remoteVideo = handle else hasRemoteAudio = true
        revision++
        onchange()
    }

    /**
     * Returns true only when a new pair was pushed. It returns false when closed, when there are
     * no transceivers yet, or when the pair is unchanged.
     */
    private fun applyTracks(): Boolean {
        if (closed || !pc.hasTransceivers) return false
        val desired = Pair(wantAudio, wantVideo)
        if (applied == desired) return false
        applied = desired
        pc.setTracks(wantAudio, wantVideo)
        cap()
        return true
    }

    fun setTracks(audio: MediaHandle?, video: MediaHandle?, participantCount: Int) {
        wantAudio = audio
        wantVideo = if (!videoOff) video else null
        val countChanged = participantCount != participants
        participants = participantCount
        // cap() is rerun when the handles are unchanged but the count changed, because the video
        // bitrate depends on participants. For example, count 2→3 with the same handles:
        // applyTracks returns false, countChanged is true, and cap() runs.
        if (!applyTracks() && countChanged && wantVideo != null && pc.hasTransceivers) cap()
    }

    private fun cap() = pc.cap(cfg.audioBitrate, cfg.videoBitrateFor(participants), cfg.camera.frameRate)

    private fun createTransceivers() {
        if (pc.hasTransceivers || closed) return
        pc.addTransceivers(videoOff)
        applyTracks()
    }

    fun close() {
        if (closed) return
        closed = true
        phase = SessionPhase.CLOSED
        remoteVideo = null
        pc.close()
    }

    private fun onConnectionState(state: PcState) {
        if (closed) return
        val next = when (state) {
            PcState.CONNECTED -> SessionPhase.CONNECTED
            PcState.FAILED -> SessionPhase.FAILED
            PcState.DISCONNECTED -> SessionPhase.INTERRUPTED
            PcState.CLOSED -> SessionPhase.CLOSED
            else -> SessionPhase.CONNECTING
        }
        setPhase(next)
        if (next == SessionPhase.FAILED) onbroken("connection failed")
    }

    private fun negotiate() {
        // Offers start only from the stable state. makingOffer marks the window in which an
        // incoming offer is a collision.
        if (closed || pc.signaling != Signaling.STABLE) return
        makingOffer = true
        pc.setLocalDescription { failure ->
            makingOffer = false
            if (closed) return@setLocalDescription
            if (failure != null) {
                fail("offer failed: $failure")
                return@setLocalDescription
            }
            val local = pc.localDescription ?: return@setLocalDescription
            // Only an offer is sent from here. offerSentAt starts the resend interval that
            // maintain() checks.
            if (local.type != "offer") return@setLocalDescription
            offerSentAt = now()
            send(CallWire.description("offer", local.sdp))
        }
    }

    private fun onDescription(kind: String, sdp: String) {
        if (sdp.isNotEmpty() && sdp == lastRemoteSdp) {
            // A repeated offer: resend the answer we already made.
            val local = pc.localDescription
            // A repeated offer gets the existing answer again only once the exchange has settled
            // to stable with a local answer.
            if (kind == "offer" && pc.signaling == Signaling.STABLE && local != null && local.type == "answer") {
                send(CallWire.description("answer", local.sdp))
            }
            return
        }
        // An answer is dropped unless a local offer is outstanding.
        if (kind == "answer" && pc.signaling != Signaling.HAVE_LOCAL_OFFER) {
            return
        }
        // An incoming offer is acceptable when no local offer is in progress and the state is
        // stable or an answer is being applied. A non-polite side drops it otherwise, while a
        // polite side applies it anyway.
        val readyForOffer = !makingOffer && (pc.signaling == Signaling.STABLE || settingRemoteAnswerPending)
        ignoreOffer = !polite && kind == "offer" && !readyForOffer
        if (ignoreOffer) return
        settingRemoteAnswerPending = kind == "answer"
        // Recorded before it applies, so a repeat arriving meanwhile is not applied twice; a
        // description that fails to apply is forgotten and not treated as a repeat.
        lastRemoteSdp = sdp
        pc.setRemoteDescription(Sdp(kind, sdp)) { failure ->
            settingRemoteAnswerPending = false
            if (closed) return@setRemoteDescription
            if (failure != null) {
                lastRemoteSdp = ""
                fail("description failed: $failure")
                return@setRemoteDescription
            }
            // A remote description now exists, so buffered candidates can be added.
            flushIce()
            if (kind == "offer") {
                pc.adoptTransceivers(videoOff)
                // Clearing applied forces applyTracks to push the current local tracks onto the
                // transceivers just adopted from the offer, even if they are unchanged.
                applied = null
                applyTracks()
                pc.setLocalDescription { answerErr ->
                    if (closed) return@setLocalDescription
                    if (answerErr != null) {
                        fail("answer failed: $answerErr")
                        return@setLocalDescription
                    }
                    val local = pc.localDescription ?: return@setLocalDescription
                    if (local.type != "answer") return@setLocalDescription
                    send(CallWire.description("answer", local.sdp))
                }
            }
        }
    }

    private fun onIce(body: JSONObject) {
        val candidate = CallWire.candidate(body) ?: return
        if (!pc.hasRemoteDescription) {
            pendingIce.add(candidate)
            return
        }
        pc.addIceCandidate(candidate)
    }

    private fun flushIce() {
        // The list is copied and cleared before adding, so pendingIce is already empty while the
        // candidates are applied.
        val batch = ArrayList(pendingIce)
        pendingIce.clear()
        for (ice in batch) pc.addIceCandidate(ice)
    }

    fun handle(body: JSONObject) {
        if (closed) return
        // Unknown kinds are ignored.
        when (body.real("k")) {
            "offer" -> onDescription("offer", body.real("sdp") as String)
            "answer" -> onDescription("answer", body.real("sdp") as String)
            "ice" -> onIce(body)
            "flags", "announce" -> {
                // Flags are replaced wholesale. Any field that is missing or not exactly true
                // becomes false.
                remote = RemoteFlags(
                    mic = body.real("mic") == true,
                    cam = body.real("cam") == true,
                    sendingVideo = body.real("sendingVideo") == true,
                    away = body.real("away") == true,
                )
                flagsKnown = true
                onchange()
            }
        }
    }

    /** Periodic health check, called on a timer. */
    fun maintain() {
        if (closed) return
        val t = now()
        val age = t - phaseSince
        // FAILED is reported again on every tick until the session is closed.
        if (phase == SessionPhase.FAILED) {
            onbroken("session failed")
            return
        }
        if (phase == SessionPhase.CONNECTING && !pc.hasRemoteDescription) {
            if (polite && !pc.hasTransceivers) {
                // A polite side that never received an offer creates its own transceivers once
                // politeFallbackMs has passed since construction.
                if (t - createdAt > cfg.politeFallbackMs) createTransceivers()
            } else {
                val local = pc.localDescription
                // The current local offer is resent at most once per offerRetryMs until a remote
                // description arrives.
                if (local != null && local.type == "offer" && t - offerSentAt > cfg.offerRetryMs) {
                    offerSentAt = t
                    send(CallWire.description("offer", local.sdp))
                }
            }
        }
        if (phase == SessionPhase.INTERRUPTED && age > cfg.iceRestartAfterMs) {
            // The non-polite side restarts ICE at most once per twice iceRestartAfterMs. For
            // example, with 5000 ms, a restart happens once age exceeds 5000, then no other
            // restart comes within the next 10000 ms. If no restart is allowed in between, or the
            // side is polite, the session is reported broken once age passes connectTimeoutMs.
            if (!polite && t - restartedAt > cfg.iceRestartAfterMs * 2) {
                restartedAt = t
                pc.restartIce()
            } else if (age > cfg.connectTimeoutMs) {
                onbroken("interrupted too long")
            }
        } else if (phase == SessionPhase.CONNECTING && age > cfg.connectTimeoutMs) {
            // Age is measured from the last phase change, not from construction.
            onbroken("never connected")
        }
    }

    private fun setPhase(next: SessionPhase) {
        if (phase == next) return
        phase = next
        // phaseSince changes only on a real transition, so repeated identical states don't reset
        // the timeouts.
        phaseSince = now()
        onchange()
    }

    private fun fail(message: String) {
        setPhase(SessionPhase.FAILED)
        onbroken(message)
    }

    fun remoteLevel(done: (Double?) -> Unit) {
        // A closed session reports no level, so done gets null.
        if (closed) {
            done(null)
            return
        }
        pc.remoteAudioLevel(done)
    }
}
