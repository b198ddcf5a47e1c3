/*
 * Defers a call to ProfileScreens.showNote: g passes the stored label, enabled state and index
 * with the composer argument and returns Unit.
 */
package app.entry;

import kotlin.Unit;

import u0.e0_2;

public final class LabelLambda implements o9.e_2 {
    public final String label;
    public final boolean enabled;
    public final int count;
    public final int index;

    /**
     * The first int becomes count and the second becomes index, even though both come before the
     * string and the boolean.
     */
    public LabelLambda(int i, int i2, String str, boolean z) {
        this.label = str;
        this.enabled = z;
        this.count = i;
        this.index = i2;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        e0_2 composer = (e0_2) obj;
        ((Integer) obj2).getClass();
        // count reaches E with bit 0 set, so a count of 0 becomes 1 and a count of 6 becomes 7.
        int flags = u0.p_2.E(this.count | 1);
        ProfileScreens.showNote(this.label, this.enabled, composer, flags, this.index);
        return Unit.INSTANCE;
    }
}
