/*
 * Composable callback around one Action, where kind 0 renders SocialScreens.SettingsButton and
 * every other kind renders BrowseScreensKt.billingBanner, returning Unit either way.
 */
package app.screens;

import app.ui2.BrowseScreensKt;
import functions.Action;
import functions.Function2;
import lang.Unit;
import runtime.Composer;
import runtime.RecomposeScopeImplKt;

public final class KindedInvoke implements Function2 {
    public final Action action;
    public final int kind;

    public KindedInvoke(int ignored, int kind, Action action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The two targets receive different constants through updateChangedFlags, 7 for the
        // settings button and 1 for the billing banner; the first constructor int is not stored.
        switch (this.kind) {
            case 0:
                SocialScreens.SettingsButton(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(7));
                break;
            default:
                BrowseScreensKt.billingBanner(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                break;
        }
        return Unit.INSTANCE;
    }
}
