package app.entry;

import kotlin.Unit;

import u0.e0_2;

public final class TextFieldLambda implements o9.e_2 {
    public final String text;
    public final boolean enabled;
    public final r1.t_2 style;
    public final int flags;
    public final int index;

    public TextFieldLambda(String str, boolean z, r1.t_2 style, int i, int i2) {
        this.text = str;
        this.enabled = z;
        this.style = style;
        this.flags = i;
        this.index = i2;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        e0_2 composer = (e0_2) obj;
        ((Integer) obj2).getClass();
        // flags is passed with bit 0 set through u0.p_2.E. index goes unchanged to showActionText
        // as its last argument.
        int changedFlags = u0.p_2.E(this.flags | 1);
        EntryScreens.showActionText(this.text, this.enabled, this.style, composer, changedFlags, this.index);
        return Unit.INSTANCE;
    }
}
