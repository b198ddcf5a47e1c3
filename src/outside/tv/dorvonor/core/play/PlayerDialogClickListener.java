/*
 * Dialog click listener whose owner type depends on kind. Kind 0 treats owner as the
 * PlayerActivity for chooseItem; any other kind treats it as an ArrayList for chooseMenuItem.
 */
package tv.dorvonor.core.play;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public PlayerDialogClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The owner is cast only when a click arrives, so an owner of the wrong type fails with
        // ClassCastException at tap time, not at construction.
        switch (kind) {
            case 0:
                PlayerActivity.chooseItem((PlayerActivity) owner, dialog, which); return;
            default:
                PlayerActivity.chooseMenuItem((ArrayList) owner, dialog, which); return;
        }
    }
}
