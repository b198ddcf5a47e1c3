/*
 * Single-argument callback that forwards an incoming value to one of three CallEngine handlers by
 * kind: JSON signaling messages, room session states or socket statuses. The value is cast without
 * a check, so pairing a kind with the wrong value type throws ClassCastException.
 */
package tv.dorvonor.core.call;

import org.json.JSONObject;

import functions.Callback1;
import tv.dorvonor.core.room.SessionState;
import tv.dorvonor.core.room.SocketStatus;

public final class CallEventConsumer implements Callback1 {
    public final int kind;
    public final CallEngine engine;

    public CallEventConsumer(CallEngine engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return CallEngine.onSignal(engine, (JSONObject) value);
            case 1:
                return CallEngine.onSessionState(engine, (SessionState) value);
            default:
                return CallEngine.onSocketStatus(engine, (SocketStatus) value);
        }
    }
}
