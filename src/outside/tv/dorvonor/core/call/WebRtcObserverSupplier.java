/*
 * Action that later delivers a WebRTC observer failure message to a callback. Kind 0 reports a
 * failed description creation and any other kind reports a failed description set, both using the
 * stored text.
 */
package tv.dorvonor.core.call;

import functions.Action;
import functions.Callback1;

public final class WebRtcObserverSupplier implements Action {
    public final int kind;
    public final Callback1 callback;
    public final String text;

    public WebRtcObserverSupplier(Callback1 callback, String text, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return WebRtcStack$Peer$observer$1.onCreateFailureDone(callback, text);
            default:
                return WebRtcStack$Peer$observer$1.onSetFailureDone(callback, text);
        }
    }
}
