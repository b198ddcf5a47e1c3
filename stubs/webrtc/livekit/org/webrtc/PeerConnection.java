// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
//
// Peer connections of this process reach each other through their ICE user fragments: each description
// carries its side's ufrag and each gathered candidate names it. Once both sides hold each other's
// descriptions in a stable state and one has added a candidate of the other, the two connect; when one is
// disposed, the other is reported disconnected. Offers and answers follow unified-plan JSEP for the
// m-sections (mid, kind, direction), including an implicit rollback of a local offer on a remote offer.
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Peer connections link to each other inside this process instead of over a network. One static
 * lock guards the state of every connection, so each method can read or move the connection it
 * links to. Observer and SDP callbacks are not called directly: they are posted to the factory's
 * signaling executor, and once that executor refuses work they are silently dropped. A connection
 * only reaches CONNECTED after both sides have run setLocalDescription and setRemoteDescription
 * and a candidate has been added.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public IceServer createIceServer() {
                return new IceServer(urls);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onTrack(RtpTransceiver transceiver) {}
    }

    /** The in-process network: every live connection by its current ufrag. */
    private static final Object LOCK = new Object();
    private static final Map<String, PeerConnection> BY_UFRAG = new HashMap<>();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private SessionDescription local;
    private SessionDescription stableLocal;
    private SessionDescription remote;
    private SignalingState signaling = SignalingState.STABLE;
    private PeerConnectionState state = PeerConnectionState.NEW;
    private String ufrag = PeerConnectionFactory.newId();
    private String remoteUfrag;
    private boolean gathered;
    private boolean remoteCandidate;
    private boolean closed;
    private int nextMid;
    private int version;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        synchronized (LOCK) {
            BY_UFRAG.put(ufrag, this);
        }
    }

    private void post(Runnable r) {
        try {
            factory.signaling.execute(r);
        } catch (RejectedExecutionException ignored) {
            // the factory was disposed
        }
    }

    public List<RtpTransceiver> getTransceivers() {
        synchronized (LOCK) {
            return new ArrayList<>(transceivers);
        }
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver t = new RtpTransceiver(mediaType, init.direction);
        synchronized (LOCK) {
            if (closed) throw new IllegalStateException("PeerConnection is closed");
            transceivers.add(t);
            if (signaling == SignalingState.STABLE) post(observer::onRenegotiationNeeded);
        }
        return t;
    }

    public SessionDescription getLocalDescription() {
        synchronized (LOCK) {
            return local;
        }
    }

    public SessionDescription getRemoteDescription() {
        synchronized (LOCK) {
            return remote;
        }
    }

    public SignalingState signalingState() {
        synchronized (LOCK) {
            return signaling;
        }
    }

    /** Implicit description: an offer when stable, an answer while a remote offer is pending. */
    public void setLocalDescription(SdpObserver sdpObserver) {
        final SignalingState now;
        final boolean gather;
        final IceCandidate candidate;
        synchronized (LOCK) {
            if (closed) {
                post(() -> sdpObserver.onSetFailure("Failed to set local description: closed"));
                return;
            }
            if (signaling == SignalingState.STABLE || signaling == SignalingState.HAVE_LOCAL_OFFER) {
                local = describe(SessionDescription.Type.OFFER, null);
                signaling = SignalingState.HAVE_LOCAL_OFFER;
            } else if (signaling == SignalingState.HAVE_REMOTE_OFFER) {
                local = describe(SessionDescription.Type.ANSWER, Sections.parse(remote.description));
                stableLocal = local;
                signaling = SignalingState.STABLE;
            } else {
                post(() -> sdpObserver.onSetFailure("Called in wrong state: " + signaling));
                return;
            }
            now = signaling;
            gather = !gathered;
            gathered = true;
            // Each gathering round sends exactly one fixed loopback host candidate, which names
            // this side's ufrag. The library instead gathers candidates from the host's network
            // interfaces and from the configured ICE servers, so it usually sends several.
            candidate = new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0 ufrag " + ufrag);
        }
        post(() -> {
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(now);
            if (gather) {
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(candidate);
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            renegotiateIfNeeded();
            checkConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        final List<RtpTransceiver> announce = new ArrayList<>();
        final SignalingState now;
        synchronized (LOCK) {
            Sections parsed = closed ? null : Sections.parse(sdp.description);
            if (parsed == null || parsed.ufrag == null) {
                post(() -> sdpObserver.onSetFailure(closed ? "closed" : "Failed to parse SessionDescription."));
                return;
            }
            if (sdp.type == SessionDescription.Type.OFFER) {
                if (signaling == SignalingState.HAVE_LOCAL_OFFER) rollback();
                signaling = SignalingState.HAVE_REMOTE_OFFER;
                for (Section s : parsed.sections) {
                    RtpTransceiver t = byMid(s.mid);
                    if (t == null) t = unassociated(s.kind);
                    if (t == null) {
                        t = new RtpTransceiver(s.kind, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                        transceivers.add(t);
                    }
                    t.mid = s.mid;
                    if (s.direction.sends() && !t.trackAnnounced) {
                        t.trackAnnounced = true;
                        announce.add(t);
                    }
                }
            } else if (sdp.type == SessionDescription.Type.ANSWER) {
                if (signaling != SignalingState.HAVE_LOCAL_OFFER) {
                    String why = "Failed to set remote answer sdp: Called in wrong state: " + signaling;
                    post(() -> sdpObserver.onSetFailure(why));
                    return;
                }
                signaling = SignalingState.STABLE;
                stableLocal = local;
                for (Section s : parsed.sections) {
                    RtpTransceiver t = byMid(s.mid);
                    if (t == null) continue;
                    if (s.direction.sends() && !t.trackAnnounced) {
                        t.trackAnnounced = true;
                        announce.add(t);
                    }
                }
            } else {
                post(() -> sdpObserver.onSetFailure("Unsupported description type " + sdp.type));
                return;
            }
            remote = sdp;
            if (!parsed.ufrag.equals(remoteUfrag)) {
                remoteUfrag = parsed.ufrag;
                remoteCandidate = false;
            }
            now = signaling;
        }
        post(() -> {
            for (RtpTransceiver t : announce) observer.onTrack(t);
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(now);
            renegotiateIfNeeded();
            checkConnect();
        });
    }

    public void addIceCandidate(IceCandidate candidate, AddIceObserver addObserver) {
        String error = null;
        synchronized (LOCK) {
            if (closed) error = "closed";
            else if (remote == null) error = "The remote description was null";
            else if (!remoteUfrag.equals(ufragOf(candidate.sdp))) error = "Candidate of another ICE generation";
            else remoteCandidate = true;
        }
        String failure = error;
        post(() -> {
            if (failure != null) addObserver.onAddFailure(failure);
            else addObserver.onAddSuccess();
            checkConnect();
        });
    }

    /** New ICE credentials; they take effect with the next offer/answer. */
    public void restartIce() {
        synchronized (LOCK) {
            if (closed) return;
            BY_UFRAG.remove(ufrag);
            ufrag = PeerConnectionFactory.newId();
            BY_UFRAG.put(ufrag, this);
            gathered = false;
            if (signaling == SignalingState.STABLE) post(observer::onRenegotiationNeeded);
        }
    }

    /**
     * Only the transceiver whose receiver is the one passed in is reported, as a single
     * inbound-rtp entry with kind, mid and trackIdentifier, plus audioLevel for audio. Nothing is
     * reported unless the connection is CONNECTED. The library's report for a receiver also
     * carries related codec, transport and candidate-pair entries.
     */
    public void getStats(RtpReceiver receiver, RTCStatsCollectorCallback callback) {
        Map<String, RTCStats> stats = new HashMap<>();
        long at = System.currentTimeMillis() * 1000;
        synchronized (LOCK) {
            for (RtpTransceiver t : transceivers) {
                if (t.getReceiver() != receiver || state != PeerConnectionState.CONNECTED) continue;
                Map<String, Object> members = new HashMap<>();
                boolean audio = t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
                members.put("kind", audio ? "audio" : "video");
                members.put("mid", t.mid);
                members.put("trackIdentifier", receiver.track().id());
                // No audio device on this host: what arrives is silence.
                if (audio) members.put("audioLevel", 0.0);
                stats.put("IT" + t.mid, new RTCStats(at, "inbound-rtp", "IT" + t.mid, members));
            }
        }
        post(() -> callback.onStatsDelivered(new RTCStatsReport(at, stats)));
    }

    public void dispose() {
        synchronized (LOCK) {
            if (closed) return;
            closed = true;
            signaling = SignalingState.CLOSED;
            state = PeerConnectionState.CLOSED;
            BY_UFRAG.remove(ufrag);
            PeerConnection peer = remoteUfrag == null ? null : BY_UFRAG.get(remoteUfrag);
            if (peer != null && ufrag.equals(peer.remoteUfrag) && peer.state == PeerConnectionState.CONNECTED) {
                peer.moveTo(PeerConnectionState.DISCONNECTED);
            }
            for (RtpTransceiver t : transceivers) t.getReceiver().track().dispose();
        }
    }

    // ── internals (under LOCK unless said otherwise) ─────────────────────────

    private boolean ready() {
        return !closed && local != null && remote != null && signaling == SignalingState.STABLE && gathered;
    }

    /** Not under LOCK: takes it. */
    private void checkConnect() {
        synchronized (LOCK) {
            if (!ready()) return;
            PeerConnection peer = BY_UFRAG.get(remoteUfrag);
            // As with ICE, one side's checks reaching the other suffice (the other learns a peer-reflexive candidate).
            if (peer != null && peer.ready() && ufrag.equals(peer.remoteUfrag) && (remoteCandidate || peer.remoteCandidate)) {
                moveTo(PeerConnectionState.CONNECTED);
                peer.moveTo(PeerConnectionState.CONNECTED);
            } else if (state == PeerConnectionState.NEW) {
                moveTo(PeerConnectionState.CONNECTING);
            }
        }
    }

    private void moveTo(PeerConnectionState next) {
        if (state == next || closed) return;
        if (state == PeerConnectionState.NEW && next == PeerConnectionState.CONNECTED) moveTo(PeerConnectionState.CONNECTING);
        state = next;
        IceConnectionState ice;
        switch (next) {
            case CONNECTING: ice = IceConnectionState.CHECKING; break;
            case CONNECTED: ice = IceConnectionState.CONNECTED; break;
            case DISCONNECTED: ice = IceConnectionState.DISCONNECTED; break;
            case FAILED: ice = IceConnectionState.FAILED; break;
            case CLOSED: ice = IceConnectionState.CLOSED; break;
            default: ice = IceConnectionState.NEW;
        }
        post(() -> {
            observer.onIceConnectionChange(ice);
            observer.onConnectionChange(next);
        });
    }

    /** Not under LOCK: a transceiver no description carries yet wants another round. */
    private void renegotiateIfNeeded() {
        boolean needed = false;
        synchronized (LOCK) {
            if (closed || signaling != SignalingState.STABLE) return;
            for (RtpTransceiver t : transceivers) if (t.mid == null && !t.isStopped()) needed = true;
        }
        if (needed) observer.onRenegotiationNeeded();
    }

    /** Drops the pending local offer; transceivers it first gave a mid lose it again. */
    private void rollback() {
        Sections kept = stableLocal == null ? null : Sections.parse(stableLocal.description);
        for (RtpTransceiver t : transceivers) {
            if (t.mid == null) continue;
            boolean known = false;
            if (kept != null) for (Section s : kept.sections) if (s.mid.equals(t.mid)) known = true;
            if (!known) t.mid = null;
        }
        local = stableLocal;
        signaling = SignalingState.STABLE;
    }

    private RtpTransceiver byMid(String mid) {
        for (RtpTransceiver t : transceivers) if (mid.equals(t.mid)) return t;
        return null;
    }

    private RtpTransceiver unassociated(MediaStreamTrack.MediaType kind) {
        for (RtpTransceiver t : transceivers) if (t.mid == null && !t.isStopped() && t.getMediaType() == kind) return t;
        return null;
    }

    /**
     * Sections written here carry only mid, kind, direction and one fixed payload type, 111 for
     * audio and 96 for video, plus the session ufrag. Descriptions from the library also list
     * codecs, ice-pwd and a DTLS fingerprint. An answer gives each section the direction both
     * sides allow: a local sendrecv against a remote sendonly becomes recvonly.
     */
    private SessionDescription describe(SessionDescription.Type type, Sections offer) {
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\no=- ").append(Math.abs(ufrag.hashCode())).append(' ').append(++version).append(" IN IP4 127.0.0.1\r\n");
        b.append("s=-\r\nt=0 0\r\na=ice-ufrag:").append(ufrag).append("\r\n");
        if (offer == null) {
            for (RtpTransceiver t : transceivers) {
                if (t.isStopped()) continue;
                if (t.mid == null) t.mid = String.valueOf(nextMid++);
                section(b, t.getMediaType(), t.mid, t.getDirection());
            }
        } else {
            for (Section s : offer.sections) {
                RtpTransceiver t = byMid(s.mid);
                RtpTransceiver.RtpTransceiverDirection mine = t == null ? RtpTransceiver.RtpTransceiverDirection.INACTIVE : t.getDirection();
                RtpTransceiver.RtpTransceiverDirection answer =
                        RtpTransceiver.RtpTransceiverDirection.of(mine.sends() && s.direction.receives(), mine.receives() && s.direction.sends());
                section(b, s.kind, s.mid, answer);
            }
        }
        return new SessionDescription(type, b.toString());
    }

    private static void section(StringBuilder b, MediaStreamTrack.MediaType kind, String mid, RtpTransceiver.RtpTransceiverDirection dir) {
        boolean audio = kind == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        b.append("m=").append(audio ? "audio" : "video").append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? 111 : 96).append("\r\n");
        b.append("c=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\na=").append(dir.sdp()).append("\r\n");
    }

    private static String ufragOf(String candidate) {
        String[] parts = candidate.split(" ");
        for (int i = 0; i + 1 < parts.length; i++) if (parts[i].equals("ufrag")) return parts[i + 1];
        return null;
    }

    private static final class Section {
        MediaStreamTrack.MediaType kind;
        String mid;
        RtpTransceiver.RtpTransceiverDirection direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
    }

    private static final class Sections {
        String ufrag;
        final List<Section> sections = new ArrayList<>();

        /**
         * The parser reads only m=, a=ice-ufrag, a=mid and the four direction lines and skips
         * everything else. It returns null only when some m-section has no a=mid. A missing
         * ice-ufrag is not rejected here but by setRemoteDescription, which checks that
         * parsed.ufrag is not null.
         */
        static Sections parse(String sdp) {
            Sections out = new Sections();
            Section current = null;
            for (String raw : sdp.split("\n")) {
                String line = raw.trim();
                if (line.startsWith("m=")) {
                    current = new Section();
                    current.kind = line.startsWith("m=audio") ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
                    out.sections.add(current);
                } else if (line.startsWith("a=ice-ufrag:")) {
                    out.ufrag = line.substring("a=ice-ufrag:".length());
                } else if (current != null && line.startsWith("a=mid:")) {
                    current.mid = line.substring("a=mid:".length());
                } else if (current != null && (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive"))) {
                    current.direction = RtpTransceiver.RtpTransceiverDirection.fromSdp(line.substring(2));
                }
            }
            for (Section s : out.sections) if (s.mid == null) return null;
            return out;
        }
    }
}
