/*
 * Action over one untyped target. Kinds 0 and 1 post renegotiation and ICE-gathering work for a
 * WebRtcStack peer, and any other kind completes a set-description success through a callback.
 */
package tv.dorvonor.core.call;

import functions.Action;
import functions.Callback1;

public final class PeerSupplier implements Action {
    public final int kind;
    public final Object target;

    public PeerSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return WebRtcStack$Peer$pc$3.postRenegotiation((WebRtcStack.Peer) target);
            case 1:
                return WebRtcStack$Peer$pc$3.postIceGathering((WebRtcStack.Peer) target);
            default:
                return WebRtcStack$Peer$observer$1.onSetSuccessDone((Callback1) target);
        }
    }
}
