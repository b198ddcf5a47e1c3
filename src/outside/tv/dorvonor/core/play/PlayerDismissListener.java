/*
 * Dismiss listener that hands the stored activity and the dismissed dialog to
 * PlayerActivity.choose2 for kind 0, and to menuDismissed for every other kind.
 */
package tv.dorvonor.core.play;

import android.content.DialogInterface;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerDismissListener(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        switch (kind) {
            case 0:
                PlayerActivity.choose2(activity, d); return;
            default:
                PlayerActivity.menuDismissed(activity, d); return;
        }
    }
}
