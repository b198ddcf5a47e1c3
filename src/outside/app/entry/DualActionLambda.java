/*
 * Defers a call to ProfileScreens.avatarItem: g hands the captured avatar, flag and two actions to
 * that composable with the composer argument, and returns Unit.
 */
package app.entry;

import tv.dorvonor.core.net.Avatar;

import kotlin.Unit;

import u0.e0_2;

public final class DualActionLambda implements o9.e_2 {
    public final int mode;
    public final Avatar avatar;
    public final boolean flag;
    public final o9.a_2 onConfirm;
    public final o9.a_2 onCancel;

    public DualActionLambda(Avatar avatar, boolean z, o9.a_2 action, o9.a_2 action2, int i, int i2) {
        this.mode = i2;
        this.avatar = avatar;
        this.flag = z;
        this.onConfirm = action;
        this.onCancel = action2;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        // The two branches are identical, so mode has no effect: every mode passes onConfirm
        // before onCancel with flags u0.p_2.E(1), and the Integer's value is never read.
        switch (this.mode) {
            case 0:
                e0_2 composer = (e0_2) obj;
                ((Integer) obj2).getClass();
                int flags = u0.p_2.E(1);
                ProfileScreens.avatarItem(this.avatar, this.flag, this.onConfirm, this.onCancel, composer, flags);
                break;
            default:
                e0_2 composer2 = (e0_2) obj;
                ((Integer) obj2).getClass();
                int flags2 = u0.p_2.E(1);
                ProfileScreens.avatarItem(this.avatar, this.flag, this.onConfirm, this.onCancel, composer2, flags2);
                break;
        }
        return Unit.INSTANCE;
    }
}
