package app.screens;

/**
 * Deferred call to UiComponentsKt.actionButton. Every argument is captured at construction, so
 * each call to g replays the same values.
 */
public final class EntryScreen implements o9.e_2 {
    public final String tag;
    public final k1.o_2 label;
    public final ButtonStyle colors;
    public final boolean modifier;
    public final boolean readOnly;
    public final p1.w_2 enabled;
    public final String state;
    public final o9.a_2 onClick;
    public final int flags;
    public final int extraFlags;

    public EntryScreen(String tag, k1.o_2 label, ButtonStyle colors, boolean modifier, boolean readOnly, p1.w_2 enabled, String state, o9.a_2 onClick, int flags, int extraFlags) {
        this.tag = tag;
        this.label = label;
        this.colors = colors;
        this.modifier = modifier;
        this.readOnly = readOnly;
        this.enabled = enabled;
        this.state = state;
        this.onClick = onClick;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        u0.e0_2 composer = (u0.e0_2) obj;
        ((Number) obj2).intValue();
        // The low bit of flags is forced on before u0.p_2.E. For example, flags 4 becomes 5 and
        // flags 5 stays 5. extraFlags is passed through unchanged.
        int changed = u0.p_2.E(this.flags | 1);
        UiComponentsKt.actionButton(this.tag, this.label, this.colors, this.modifier, this.readOnly, this.enabled, this.state, this.onClick, composer, changed, this.extraFlags);
        return z8.p_2.a;
    }
}
