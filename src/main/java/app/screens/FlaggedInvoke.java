/*
 * Composable callback that, when invoked with a Composer, renders name and id through
 * UiComponentsKt.styledText. It passes kind as the trailing argument and returns Unit.
 */
package app.screens;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class FlaggedInvoke implements Function2 {

    public final String name;
    public final long id;
    public final int flags;
    public final int kind;

    public FlaggedInvoke(long id, String name, int flags, int kind) {
        this.name = name;
        this.id = id;
        this.flags = flags;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The stored flags get their lowest bit set before
        // RecomposeScopeImplKt.updateChangedFlags, while kind is forwarded unchanged as
        // styledText's last parameter.
        UiComponentsKt.styledText(name, id, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1), kind);
        return Unit.INSTANCE;
    }
}
