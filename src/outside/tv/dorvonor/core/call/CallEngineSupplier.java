/*
 * No-argument action that runs one of nine static CallEngine steps on a stored engine, chosen by
 * an integer kind fixed at construction. One class therefore serves as several distinct callbacks,
 * such as timeouts, level polls and emits, that a scheduler can hold.
 */
package tv.dorvonor.core.call;

import functions.Action;

public final class CallEngineSupplier implements Action {
    public final int kind;
    public final CallEngine engine;

    public CallEngineSupplier(CallEngine engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return CallEngine.onHiddenTimeout(engine);
            case 1:
                return CallEngine.reconcileAndEmit(engine);
            case 2:
                return CallEngine.leaveLater(engine);
            case 3:
                return CallEngine.pollLevels(engine);
            case 4:
                return CallEngine.checkFingerprint(engine);
            case 5:
                return CallEngine.emitNow(engine);
            case 6:
                return CallEngine.emitAfterSession(engine);
            case 7:
                return CallEngine.tickNow(engine);
            // Any kind outside 0 to 7, including a negative one, runs closeNow, so a wrong kind
            // silently ends up here.
            default:
                return CallEngine.closeNow(engine);
        }
    }
}
