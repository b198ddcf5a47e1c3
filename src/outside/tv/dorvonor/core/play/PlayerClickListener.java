/*
 * Click listener that passes the stored activity and the clicked View to PlayerActivity.bindClick
 * when kind is 0, and to onLayoutClick for any other kind.
 */
package tv.dorvonor.core.play;

import android.view.View;

public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                PlayerActivity.bindClick(activity, it); return;
            default:
                PlayerActivity.onLayoutClick(activity, it); return;
        }
    }
}
