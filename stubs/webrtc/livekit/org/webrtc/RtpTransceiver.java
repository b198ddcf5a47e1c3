// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
package livekit.org.webrtc;

import java.util.UUID;

public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV,
        SEND_ONLY,
        RECV_ONLY,
        INACTIVE,
        STOPPED;

        boolean sends() {
            return this == SEND_RECV || this == SEND_ONLY;
        }

        boolean receives() {
            return this == SEND_RECV || this == RECV_ONLY;
        }

        static RtpTransceiverDirection of(boolean send, boolean receive) {
            return send ? (receive ? SEND_RECV : SEND_ONLY) : (receive ? RECV_ONLY : INACTIVE);
        }

        String sdp() {
            switch (this) {
                case SEND_RECV: return "sendrecv";
                case SEND_ONLY: return "sendonly";
                case RECV_ONLY: return "recvonly";
                default: return "inactive";
            }
        }

        static RtpTransceiverDirection fromSdp(String s) {
            switch (s) {
                case "sendrecv": return SEND_RECV;
                case "sendonly": return SEND_ONLY;
                case "recvonly": return RECV_ONLY;
                default: return INACTIVE;
            }
        }
    }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        /**
         * Keeps only the direction; the stream ids and send encodings that the library's init also
         * accepts are not held here.
         */
        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender = new RtpSender();
    private final RtpReceiver receiver;
    private volatile RtpTransceiverDirection direction;
    /** Set by the first description that carries this transceiver. */
    volatile String mid;
    /** onTrack has been raised for the receiver. */
    boolean trackAnnounced;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction) {
        this.mediaType = mediaType;
        this.direction = direction;
        String id = UUID.randomUUID().toString();
        receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? new AudioTrack(id) : new VideoTrack(id));
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public boolean isStopped() {
        return direction == RtpTransceiverDirection.STOPPED;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    /**
     * Returns nothing and accepts any value here, STOPPED included; the library's setDirection
     * returns a boolean result.
     */
    public void setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
    }
}
