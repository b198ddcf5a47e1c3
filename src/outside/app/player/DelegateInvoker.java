/*
 * Holds enabled, action and flags. g casts its first argument to u0.e0_2, forwards it with all
 * three values to q9.a_2.b, and returns z8.p_2.a.
 */
package app.player;

import u0.e0_2;

public final class DelegateInvoker implements o9.e_2 {
    public final boolean enabled;
    public final o9.a_2 action;
    public final int flags;

    public DelegateInvoker(boolean enabled, o9.a_2 action, int flags) {
        this.enabled = enabled;
        this.action = action;
        this.flags = flags;
    }

    @Override
    public final Object g(Object composerArg, Object changed) {
        e0_2 composer = (e0_2) composerArg;
        ((Number) changed).intValue();
        // Bit 0 is set before u0.p_2.E takes the value; for example, a stored 4 goes in as 5.
        int flags = u0.p_2.E(this.flags | 1);
        q9.a_2.b(this.enabled, this.action, composer, flags);
        return z8.p_2.a;
    }
}
