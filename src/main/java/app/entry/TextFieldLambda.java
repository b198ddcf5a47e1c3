/*
 * Defers a call to EntryScreens.showActionText: the text, enabled state, color, flags and index
 * are captured at construction and replayed with the Composer that Compose passes to invoke, which
 * returns Unit.
 */
package app.entry;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;

public final class TextFieldLambda implements kotlin.jvm.functions.Function2 {
    public final String text;
    public final boolean enabled;
    public final Color style;
    public final int flags;
    public final int index;

    public TextFieldLambda(String str, boolean z, Color style, int i, int i2) {
        this.text = str;
        this.enabled = z;
        this.style = style;
        this.flags = i;
        this.index = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is only cast to Integer and its value is ignored, so the changed
        // flags come solely from the stored flags field.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // flags is passed with bit 0 set through updateChangedFlags. index goes unchanged to showActionText
        // as its last argument.
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        EntryScreens.showActionText(this.text, this.enabled, this.style, composer, changedFlags, this.index);
        return Unit.INSTANCE;
    }
}
