/*
 * Callback that carries a target, a string and a holder captured at construction and forwards the
 * value it receives to one of three handlers. Kind 0 passes a remote audio level for a peer
 * session to the engine, kind 1 passes a string to onBrokenSignal, and kind 2 finishes setting a
 * remote description on a PeerSession.
 */
package tv.dorvonor.core.call;

import functions.Callback1;

public final class ThunkConsumer implements Callback1 {
    public final int kind;
    public final Object target;
    public final String text;
    public final Object holder;

    /**
     * Use this constructor only with kind 0 or 1, because the default case casts target to String
     * while this constructor stores an engine there.
     */
    public ThunkConsumer(CallEngine engine, String text, Object holder, int kind) {
        this.kind = kind;
        this.target = engine;
        this.text = text;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                {
                    CallEngine engine = (CallEngine) target;
                    PeerSession holder = (PeerSession) this.holder;
                    Double d = (Double) value;
                    return CallEngine.onPeerLevel(engine, text, holder, d);
                }
            case 1:
                {
                    CallEngine engine = (CallEngine) target;
                    String holder = (String) this.holder;
                    String s = (String) value;
                    return CallEngine.onBrokenSignal(engine, text, holder, s);
                }
            default:
                {
                    PeerSession holder = (PeerSession) this.holder;
                    // Target and holder are read here with different types than in the other
                    // cases; target is the signal string.
                    String target = (String) this.target;
                    String s = (String) value;
                    return PeerSession.onRemoteDescriptionSet(holder, text, target, s);
                }
        }
    }

    /**
     * Fixes kind to 2 and stores the signal in target, which matches the casts in the default
     * case.
     */
    public ThunkConsumer(PeerSession holder, String key, String signal) {
        kind = 2;
        this.holder = holder;
        this.text = key;
        this.target = signal;
    }
}
