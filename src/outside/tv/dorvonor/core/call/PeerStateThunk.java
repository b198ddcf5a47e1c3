/*
 * Deferred action holding two untyped values. It posts connection-state changes or ICE candidates
 * for a WebRtcStack peer, or runs CallEngine.unwatch with a callback. Both fields are cast by kind
 * only when invoked, so values that do not match the kind fail at that point with
 * ClassCastException.
 */
package tv.dorvonor.core.call;

import functions.Action;
import functions.Callback1;
import livekit.org.webrtc.IceCandidate;
import livekit.org.webrtc.PeerConnection;

public final class PeerStateThunk implements Action {
    public final int kind;
    public final Object first;
    public final Object second;

    public PeerStateThunk(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return WebRtcStack$Peer$pc$3.postConnectionChange((WebRtcStack.Peer) first, (PeerConnection.PeerConnectionState) second);
            case 1:
                return WebRtcStack$Peer$pc$3.postIceCandidate((WebRtcStack.Peer) first, (IceCandidate) second);
            default:
                return CallEngine.unwatch((CallEngine) first, (Callback1) second);
        }
    }
}
