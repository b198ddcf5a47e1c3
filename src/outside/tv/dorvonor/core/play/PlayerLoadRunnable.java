/*
 * Runnable that replays a player error with its Play, PlayGate.Token, int and s0_2 arguments. Kind
 * 0 calls PlayerActivity.onPlayerError2 and any other kind calls retryPlayerError, both with the
 * same arguments.
 */
package tv.dorvonor.core.play;

import p4.s0_2;

public final class PlayerLoadRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    /**
     * id carries the Play and json carries the PlayGate.Token, and both reach the handler in that
     * order.
     */
    public final Play id;
    public final PlayGate.Token json;
    public final int cancel;
    public final s0_2 code;

    public PlayerLoadRunnable(PlayerActivity activity, Play id, PlayGate.Token json, int cancel, s0_2 code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.id = id;
        this.json = json;
        this.cancel = cancel;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity.onPlayerError2(this.activity, this.id, this.json, this.cancel, this.code); return;
            default:
                PlayerActivity.retryPlayerError(this.activity, this.id, this.json, this.cancel, this.code); return;
        }
    }
}
