package app.screens;

/**
 * Deferred call to UiComponentsKt.toggleRow with captured arguments. onClick is the flags value
 * and gets its low bit forced on. modifier is passed through unchanged as the last argument.
 */
public final class LabelledContent implements o9.e_2 {
    public final String tag;
    public final String readOnly;
    public final boolean colors;
    public final boolean state;
    public final boolean enabled;
    public final o9.a_2 label;
    public final int onClick;
    public final int modifier;

    public LabelledContent(String tag, String readOnly, boolean colors, boolean state, boolean enabled, o9.a_2 label, int onClick, int modifier) {
        this.tag = tag;
        this.readOnly = readOnly;
        this.colors = colors;
        this.state = state;
        this.enabled = enabled;
        this.label = label;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        u0.e0_2 composer = (u0.e0_2) obj;
        ((Number) obj2).intValue();
        int changed = u0.p_2.E(this.onClick | 1);
        UiComponentsKt.toggleRow(this.tag, this.readOnly, this.colors, this.state, this.enabled, this.label, composer, changed, this.modifier);
        return z8.p_2.a;
    }
}
