/*
 * Zero-argument supplier bound to an activity that returns the result of one of twelve static
 * PlayerActivity methods, chosen by kind.
 */
package tv.dorvonor.core.play;

public final class PlayerSupplier implements o9.a_2 {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerSupplier(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // This class caches nothing, so each invoke calls the chosen method again.
        switch (kind) {
            case 0:
                return PlayerActivity.layoutMenuAction(activity);
            case 1:
                return PlayerActivity.layoutAction(activity);
            case 2:
                return PlayerActivity.layoutSeekAction(activity);
            case 3:
                return PlayerActivity.layoutSeekBar(activity);
            case 4:
                return PlayerActivity.provideHeader(activity);
            case 5:
                return PlayerActivity.layoutFooter(activity);
            case 6:
                return PlayerActivity.provideControls(activity);
            case 7:
                return PlayerActivity.layoutProgress(activity);
            case 8:
                return PlayerActivity.showIdle(activity);
            case 9:
                return PlayerActivity.onFailed(activity);
            case 10:
                return PlayerActivity.provideOverlay(activity);
            // Kind 11 and every value outside 0 to 10 return ended2.
            default:
                return PlayerActivity.ended2(activity);
        }
    }
}
