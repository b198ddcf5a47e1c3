/*
 * Runnable that calls one of four static PlayerActivity handlers on the stored activity, chosen by
 * the kind fixed at construction.
 */
package tv.dorvonor.core.play;

public final class PlayerCallbackRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerCallbackRunnable(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity.attachRoom4(activity); return;
            case 1:
                PlayerActivity.publishSeekNow(activity); return;
            case 2:
                PlayerActivity.hideControls(activity); return;
            // Every kind other than 0, 1 and 2 lands here, so an unexpected value calls onLetGo.
            default:
                PlayerActivity.onLetGo(activity); return;
        }
    }
}
