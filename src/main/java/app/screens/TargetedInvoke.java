/*
 * Composable callback that renders error details for one LoadFailure through
 * UiComponentsKt.errorDetails and returns Unit.
 */
package app.screens;

import app.account.LoadFailure;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class TargetedInvoke implements Function2 {

    public final LoadFailure target;
    public final int kind;

    /**
     * Only loadFailure and kind are kept; the middle int is not stored.
     */
    public TargetedInvoke(LoadFailure loadFailure, int ignored, int kind) {
        this.kind = kind;
        this.target = loadFailure;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Both branches make the identical errorDetails call with the same changed flags, so kind
        // has no effect on what is rendered.
        switch (this.kind) {
            case 0:
                UiComponentsKt.errorDetails(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(9));
                break;
            default:
                UiComponentsKt.errorDetails(this.target, composer, RecomposeScopeImplKt.updateChangedFlags(9));
                break;
        }
        return Unit.INSTANCE;
    }
}
