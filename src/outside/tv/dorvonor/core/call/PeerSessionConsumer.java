/*
 * Callback that passes a String result to PeerSession once a local description is set. Kind 0
 * routes it to onLocalOfferSet and any other kind routes it to onLocalAnswerSet.
 */
package tv.dorvonor.core.call;

import functions.Callback1;

public final class PeerSessionConsumer implements Callback1 {
    public final int kind;
    public final PeerSession session;

    public PeerSessionConsumer(PeerSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return PeerSession.onLocalOfferSet(session, (String) value);
            default:
                return PeerSession.onLocalAnswerSet(session, (String) value);
        }
    }
}
