package app.screens;

/**
 * Deferred call to UiComponentsKt.actionButton. Every argument is captured at construction, so
 * each call to invoke replays the same values.
 */
public final class EntryScreen implements kotlin.jvm.functions.Function2 {
    public final String tag;
    public final androidx.compose.ui.Modifier label;
    public final ButtonStyle colors;
    public final boolean modifier;
    public final boolean readOnly;
    public final androidx.compose.ui.focus.FocusRequester enabled;
    public final String state;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int flags;
    public final int extraFlags;

    public EntryScreen(String tag, androidx.compose.ui.Modifier label, ButtonStyle colors, boolean modifier, boolean readOnly, androidx.compose.ui.focus.FocusRequester enabled, String state, kotlin.jvm.functions.Function0 onClick, int flags, int extraFlags) {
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
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // The low bit of flags is forced on before updateChangedFlags. For example, flags 4 becomes 5 and
        // flags 5 stays 5. extraFlags is passed through unchanged.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        UiComponentsKt.actionButton(this.tag, this.label, this.colors, this.modifier, this.readOnly, this.enabled, this.state, this.onClick, composer, changed, this.extraFlags);
        return kotlin.Unit.INSTANCE;
    }
}
