/*
 * Holds the arguments for one UiComponentsKt.toggleRow call and replays them each time invoke runs
 * with a Composer. The second invoke argument is read as a Number, but its value is dropped.
 */
package app.screens;

public final class LabelledContent implements kotlin.jvm.functions.Function2 {
    public final String tag;
    public final String readOnly;
    public final boolean colors;
    public final boolean state;
    public final boolean enabled;
    public final kotlin.jvm.functions.Function0 label;
    public final int onClick;
    public final int modifier;

    public LabelledContent(String tag, String readOnly, boolean colors, boolean state, boolean enabled, kotlin.jvm.functions.Function0 label, int onClick, int modifier) {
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
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // Here onClick carries the changed value, not a callback. Its low bit is set before the
        // call, so 6 becomes 7 and 7 stays 7, while modifier is passed on unchanged as the last
        // argument.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.onClick | 1);
        UiComponentsKt.toggleRow(this.tag, this.readOnly, this.colors, this.state, this.enabled, this.label, composer, changed, this.modifier);
        return kotlin.Unit.INSTANCE;
    }
}
