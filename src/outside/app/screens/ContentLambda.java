/*
 * Forwards stored arguments, together with the caller's composer, to one of two screen functions
 * chosen by variant, and returns z8.p_2.a.
 */
package app.screens;

import app.account.SavedItem;
import app.entry.ProfileScreens;
import o9.a_2;
import o9.e_2;
import u0.e0_2;

public final class ContentLambda implements e_2 {
    // Selects which of the two bodies runs.
    public final int variant;
    public final Object primary;
    public final boolean flag;
    public final Object secondary;
    public final a_2 action;

    public ContentLambda(Object primary, boolean flag, Object secondary, a_2 action, int i, int variant) {
        this.variant = variant;
        this.primary = primary;
        this.flag = flag;
        this.secondary = secondary;
        this.action = action;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                e0_2 composer = (e0_2) obj;
                ((Number) obj2).intValue();
                // Variant 0 reads primary as a SavedItem and secondary as a StateHolder; the last
                // argument is always u0.p_2.E(9), whatever int came in.
                SocialScreens.LibraryItemCard((SavedItem) this.primary, this.flag, (StateHolder) this.secondary, this.action, composer, u0.p_2.E(9));
                break;
            default:
                e0_2 composer2 = (e0_2) obj;
                ((Number) obj2).intValue();
                // Any other variant reads primary and secondary as Strings and always ends with
                // u0.p_2.E(1).
                ProfileScreens.colourPicker((String) this.primary, this.flag, (String) this.secondary, this.action, composer2, u0.p_2.E(1));
                break;
        }
        return z8.p_2.a;
    }
}
