/*
 * Holds one target, one argument and an int of flags, and on g forwards them to one of seventeen
 * calls chosen by kind, returning Unit. Each constructor only fills the fields, so nothing runs
 * until g is called. In g the first argument is cast to e0_2 and passed along, and the second must
 * be a non-null Integer. target and arg are cast to whatever the chosen branch needs, so a
 * mismatch between kind and the stored objects fails with ClassCastException when g runs, not at
 * construction.
 */
package app.browse;

import app.compose.RowState;
import app.compose.ContentSlot;
import app.editor.SearchScreenKt;
import app.entry.ProfileScreens;
import app.model.Catalog;
import app.plans.PlansUiKt;
import app.player2.PlayerScreenKt;
import app.tasks2.TaskSections;
import app.tasks.TaskGroup;
import app.ui2.BrowseScreensKt;
import app.util.fn.Action;
import app.util.fn.Callback1;
import ui.focus.FocusFallback;
import app.ui.layout.LayoutSlot;
import app.text.TextSlot;
import app.widget.Indicator;
import app.account.ProfilesViewModel;
import app.coroutine2.SlotHost;

import java.util.List;

import k1.o_2;

import kotlin.Unit;

import o9.e_2;

import tv.dorvonor.core.net.Billing;
import tv.dorvonor.core.play.PlayerHost;
import tv.dorvonor.core.play.PlayerUi;

import u0.e0_2;
import u0.p_2;

public final class ArgsInvoker implements e_2 {
    /**
     * Chooses the branch in g. Values 0 through 15 each have their own case, and any other value
     * takes the default, which treats target as a String message and arg as an Action.
     */
    public final int kind;
    public final Object target;
    public final Object arg;
    /**
     * In most branches this is folded into the int handed to p_2.E. In kinds 1, 2, 4 and 5 it is
     * passed directly to the called method instead.
     */
    public final int flags;

    public ArgsInvoker(Object target, Object arg, int flags, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flags = flags;
    }

    /**
     * Fixes kind at 4, so g treats target as a ContentSlot whose render receives flags and arg
     * directly.
     */
    public ArgsInvoker(int flags, ContentSlot contentSlot, Object arg) {
        this.kind = 4;
        this.target = contentSlot;
        this.flags = flags;
        this.arg = arg;
    }

    /**
     * Keeps the caller's kind as given, so the ContentSlot parameter type does not bind the
     * branch: g casts target according to kind.
     */
    public ArgsInvoker(ContentSlot contentSlot, int flags, Object arg, int extra, int kind) {
        this.kind = kind;
        this.target = contentSlot;
        this.flags = flags;
        this.arg = arg;
    }

    /**
     * Fixes kind at 5, so g passes the string and modifier to SearchScreenKt.searchResultsLabel,
     * with flags as its last argument.
     */
    public ArgsInvoker(String str, o_2 modifier, int extra, int flags) {
        this.kind = 5;
        this.target = str;
        this.arg = modifier;
        this.flags = flags;
    }

    @Override
    public final Object g(Object composerArg, Object changedArg) {
        // Every branch casts composerArg to e0_2 and returns Unit.INSTANCE. The branches differ
        // only in how target and arg are cast and how the final int is built.
        switch (this.kind) {
            case 0:
                Catalog catalog = (Catalog) this.target;
                FocusFallback fallback = (FocusFallback) this.arg;
                e0_2 composer = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                // The low bit is set before calling p_2.E, so flags 6 gives E the value 7.
                int $changed = p_2.E(this.flags | 1);
                CatalogPageKt.CatalogPage(catalog, fallback, composer, $changed);
                return Unit.INSTANCE;
            case 1:
                SlotHost host = (SlotHost) this.target;
                e0_2 composer2 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                // The int for E here is the constant 1 whatever flags holds, because flags itself
                // is the first argument to render.
                int $changed2 = p_2.E(1);
                host.render(this.flags, this.arg, composer2, $changed2);
                return Unit.INSTANCE;
            case 2:
                TextSlot slot = (TextSlot) this.target;
                e0_2 composer3 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed3 = p_2.E(1);
                slot.render(this.flags, this.arg, composer3, $changed3);
                return Unit.INSTANCE;
            case 3:
                LayoutSlot slot2 = (LayoutSlot) this.target;
                e0_2 composer4 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                // Unlike the other branches, the low bit is set on the result of p_2.E rather than
                // on flags before the call.
                int $changed4 = p_2.E(this.flags) | 1;
                slot2.show(this.arg, composer4, $changed4);
                return Unit.INSTANCE;
            case 4:
                ContentSlot slot3 = (ContentSlot) this.target;
                e0_2 composer5 = (e0_2) composerArg;
                int it = ((Integer) changedArg).intValue();
                // This is the only branch that reads the Integer's value. It passes bit 0 of it
                // and whether its low two bits differ from 2 to S, so a value of 2 gives false and
                // 3 gives true. When S returns false, V is called and render is skipped; otherwise
                // render gets a literal 0 as its last int.
                if (!composer5.S(it & 1, (it & 3) != 2)) {
                    composer5.V();
                } else {
                    slot3.render(this.flags, this.arg, composer5, 0);
                }
                return Unit.INSTANCE;
            case 5:
                String text = (String) this.target;
                o_2 modifier = (o_2) this.arg;
                e0_2 composer6 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed5 = p_2.E(1);
                // flags is passed last, after the int from p_2.E(1), matching the four-argument
                // constructor that fixes kind 5.
                SearchScreenKt.searchResultsLabel(text, modifier, composer6, $changed5, this.flags);
                return Unit.INSTANCE;
            case 6:
                TaskGroup group = (TaskGroup) this.target;
                List list = (List) this.arg;
                e0_2 composer7 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                int $changed6 = p_2.E(this.flags | 1);
                TaskSections.show(group, list, composer7, $changed6);
                return Unit.INSTANCE;
            case 7:
                PlayerUi playerUi = (PlayerUi) this.target;
                PlayerHost playerHost = (PlayerHost) this.arg;
                e0_2 composer8 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed7 = p_2.E(this.flags | 1);
                PlayerScreenKt.playerContent(playerUi, playerHost, composer8, $changed7);
                return Unit.INSTANCE;
            case 8:
                List list2 = (List) this.target;
                Callback1 callback1 = (Callback1) this.arg;
                e0_2 composer9 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed8 = p_2.E(this.flags | 1);
                PlayerScreenKt.episodeList(list2, callback1, composer9, $changed8);
                return Unit.INSTANCE;
            case 9:
                PlayerUi playerUi2 = (PlayerUi) this.target;
                o_2 modifier2 = (o_2) this.arg;
                e0_2 composer10 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed9 = p_2.E(this.flags | 1);
                PlayerScreenKt.loadingState(playerUi2, modifier2, composer10, $changed9);
                return Unit.INSTANCE;
            case 10:
                Indicator indicator = (Indicator) this.target;
                e0_2 composer11 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                int $changed10 = p_2.E(this.flags | 1);
                indicator.show(this.arg, composer11, $changed10);
                return Unit.INSTANCE;
            case 11:
                RowState state = (RowState) this.target;
                LayoutSlot slot4 = (LayoutSlot) this.arg;
                e0_2 composer12 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed11 = p_2.E(this.flags | 1);
                // target and arg go to p_2.a here, and in case 12 a RowState array and an e_2 go
                // to p_2.b, so p_2 supplies both the callee and the int conversion.
                p_2.a(state, slot4, composer12, $changed11);
                return Unit.INSTANCE;
            case 12:
                RowState[] states = (RowState[]) this.target;
                e_2 content = (e_2) this.arg;
                e0_2 composer13 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                int $changed12 = p_2.E(this.flags | 1);
                p_2.b(states, content, composer13, $changed12);
                return Unit.INSTANCE;
            case 13:
                ProfilesViewModel viewModel = (ProfilesViewModel) this.target;
                o_2 modifier3 = (o_2) this.arg;
                e0_2 composer14 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                int $changed13 = p_2.E(this.flags | 1);
                ProfileScreens.avatarPicker(viewModel, modifier3, composer14, $changed13);
                return Unit.INSTANCE;
            case 14:
                ProfilesViewModel viewModel2 = (ProfilesViewModel) this.target;
                Action dismiss = (Action) this.arg;
                e0_2 composer15 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                int $changed14 = p_2.E(this.flags | 1);
                ProfileScreens.regionPicker(viewModel2, dismiss, composer15, $changed14);
                return Unit.INSTANCE;
            case 15:
                Billing billing = (Billing) this.target;
                Action action = (Action) this.arg;
                e0_2 composer16 = (e0_2) composerArg;
                ((Integer) changedArg).intValue();
                int $changed15 = p_2.E(this.flags | 1);
                PlansUiKt.manageBillingSection(billing, action, composer16, $changed15);
                return Unit.INSTANCE;
            default:
                // Any kind outside 0 to 15, including negatives, lands here. target must then be a
                // String or null and arg an Action or null, or the casts throw.
                String message = (String) this.target;
                Action onRetry = (Action) this.arg;
                e0_2 composer17 = (e0_2) composerArg;
                ((Integer) changedArg).getClass();
                int $changed16 = p_2.E(this.flags | 1);
                BrowseScreensKt.errorState(message, onRetry, composer17, $changed16);
                return Unit.INSTANCE;
        }
    }
}
