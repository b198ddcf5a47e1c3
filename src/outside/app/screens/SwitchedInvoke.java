/*
 * Composable callback that renders one of three screens from fields typed loosely as Object. Each
 * constructor fixes kind and what arg1 and arg2 hold, and invoke casts them back by kind: 0 for
 * SocialScreens.RailSection, 1 for UiHelpers.showCheckoutQr, and 2 or anything else for
 * BrowseScreensKt.filterRow. Because kind is set only by the constructors, each branch's casts
 * match the values stored for it.
 */
package app.screens;

import app.account.LoadState;
import app.ui2.BrowseScreensKt;
import ui.focus.FocusFallback;
import functions.Action;
import functions.Callback1;
import functions.Function2;
import app.ui.helpers.UiHelpers;
import lang.Unit;
import runtime.Composer;
import runtime.RecomposeScopeImplKt;

public final class SwitchedInvoke implements Function2 {

    public final String first;
    public final String second;
    public final Object arg1;
    public final Object arg2;
    public final Action block;
    public final int flags;

    public final int kind;

    /**
     * Builds the filterRow case (kind 2), with a FocusFallback in arg1 and a second Action in
     * arg2.
     */
    public SwitchedInvoke(String first, String second, FocusFallback arg1, Action block, Action arg2, int flags) {
        this.kind = 2;
        this.first = first;
        this.second = second;
        this.arg1 = arg1;
        this.block = block;
        this.arg2 = arg2;
        this.flags = flags;
    }

    /**
     * Builds the RailSection case (kind 0), with a LoadState in arg1 and a Callback1 in arg2; the
     * last int is not stored.
     */
    public SwitchedInvoke(String first, LoadState arg1, int flags, String second, Action block, Callback1 arg2, int ignored) {
        this.kind = 0;
        this.first = first;
        this.arg1 = arg1;
        this.flags = flags;
        this.second = second;
        this.block = block;
        this.arg2 = arg2;
    }

    /**
     * Builds the checkout QR case (kind 1), holding four strings and an Action.
     */
    public SwitchedInvoke(String first, String second, String arg1, String arg2, Action block, int flags) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.block = block;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int hint = this.kind;
        switch (hint) {
            case 0:
                LoadState loadState = (LoadState) this.arg1;
                Callback1 callback1 = (Callback1) this.arg2;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Here flags is a plain argument to RailSection, and the changed flags are always
                // built from the constant 49.
                SocialScreens.RailSection(first, loadState, flags, second, block, callback1, composer, RecomposeScopeImplKt.updateChangedFlags(49));
                break;
            case 1:
                String str = (String) arg1;
                String str2 = (String) arg2;
                Composer composer2 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Kinds 1 and 2 instead set the lowest bit of flags and merge the result into the
                // changed flags.
                UiHelpers.showCheckoutQr(first, second, str, str2, block, composer2, RecomposeScopeImplKt.updateChangedFlags(1|flags));
                break;
            default:
                FocusFallback focusFallback = (FocusFallback) arg1;
                Action action = (Action) arg2;
                Composer composer3 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                BrowseScreensKt.filterRow(first, second, focusFallback, block, action, composer3, RecomposeScopeImplKt.updateChangedFlags(1|flags));
                break;
        }

        return Unit.INSTANCE;
    }
}
