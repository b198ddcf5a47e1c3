/*
 * Calls SettingsScreen.timingAdjuster with the stored title, subtitle, offset and change callback
 * and the caller's composer, always ending with u0.p_2.E(1).
 */
package app.screens;

import o9.c_2;
import o9.e_2;
import u0.e0_2;

public final class OptionContent implements e_2 {
    public final String title;
    public final String subtitle;
    public final long offset;
    public final c_2 onOffsetChange;

    public OptionContent(String title, String subtitle, long offset, c_2 onOffsetChange, int i) {
        this.title = title;
        this.subtitle = subtitle;
        this.offset = offset;
        this.onOffsetChange = onOffsetChange;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        e0_2 composer = (e0_2) obj;
        ((Number) obj2).intValue();
        SettingsScreen.timingAdjuster(this.title, this.subtitle, this.offset, this.onOffsetChange, composer, u0.p_2.E(1));
        return z8.p_2.a;
    }
}
