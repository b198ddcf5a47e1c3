/*
 * Action that runs one of four boolean-taking CallEngine steps. The engine and the flag are both
 * captured at construction, so the call can be deferred. Kinds 0 to 2 select background, speaker
 * and camera, and any other value selects applyMic.
 */
package tv.dorvonor.core.call;

import functions.Action;

public final class CallEngineThunk implements Action {
    public final int kind;
    public final CallEngine engine;
    public final boolean flag;

    public CallEngineThunk(CallEngine engine, boolean flag, int kind) {
        this.kind = kind;
        this.engine = engine;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return CallEngine.onBackground(engine, flag);
            case 1:
                return CallEngine.runSetSpeaker(engine, flag);
            case 2:
                return CallEngine.applyCam(engine, flag);
            default:
                return CallEngine.applyMic(engine, flag);
        }
    }
}
