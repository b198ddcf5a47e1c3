/*
 * Composable callback that dispatches to one of eighteen renderers, holding up to three untyped
 * arguments, an int of flags and a kind. invoke switches on kind, casts first, second and third to
 * the types that branch expects, calls the target with the Composer and returns Unit. Four
 * constructors fix kind themselves (2, 10, 13, 14), while the general one takes kind from the
 * caller. Only that general path can pair a kind with arguments of the wrong types, which then
 * fails with ClassCastException in invoke.
 */
package app.screens;

import app.account.MediaScreenState;
import app.account.ProfileContext;
import app.account.ProfilesViewModel;
import app.ui2.BrowseScreensKt;
import components.ComponentsKt;
import compose.ComposeSlot;
import compose.ComposeSlotBinder;
import compose.ComposeSlots;
import data.DataSource;
import app.editor.PersonComposables;
import ui.focus.FocusFallback;
import functions.Action;
import functions.Callback1;
import functions.Function2;
import lang.Unit;
import layout.Arrangement;
import layout.Modifier;
import app.media.ui.MediaUiUtils;
import menu.MenuScreens;
import model.MenuModel;
import app.player2.PlayerScreenKt;
import app.entry.ProfileScreens;
import render.ViewRenderer;
import runner.TaskRunner;
import runtime.ComposableContent;
import runtime.Composer;
import runtime.RecomposeScopeImplKt;
import saveable.SaveableHolder;
import spec.LayoutSpec;
import store.ItemStore;
import theme.ThemeColors;
import theme.ThemeKt;
import tv.dorvonor.core.net.Profile;
import tv.dorvonor.core.net.Title;
import tv.dorvonor.core.play.PlayerHost;
import tv.dorvonor.core.play.PlayerUi;

public final class TaskDispatcher implements Function2 {

    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;
    public final int flags;

    /**
     * Kind 2 constructor for ComposeSlots.place; the last int is not stored.
     */
    public TaskDispatcher(ComposeSlot slot, Object second, int flags, Object third, int ignored) {
        kind = 2;
        this.first = slot;
        this.second = second;
        this.flags = flags;
        this.third = third;
    }

    /**
     * In the general form flags comes second and kind last, and the caller must supply values
     * whose types match the branch for that kind, e.g. kind 9 needs an ItemStore, a MenuModel and
     * an Action in that order.
     */
    public TaskDispatcher(Object first, int flags, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flags = flags;
    }

    /**
     * For kind 10 the Modifier goes to third and the content and renderer to first and second.
     * invoke reads them back from the same slots and passes the Modifier first.
     */
    public TaskDispatcher(Modifier modifier, ComposableContent content, ViewRenderer renderer, int flags) {
        this.kind = 10;
        this.third = modifier;
        this.first = content;
        this.second = renderer;
        this.flags = flags;
    }

    /**
     * Kind 13 keeps colors in first, the callback in second and the Modifier in third; the fourth
     * parameter is not stored.
     */
    public TaskDispatcher(Modifier modifier, ThemeColors colors, Callback1 callback1, int ignored, int flags) {
        this.kind = 13;
        this.third = modifier;
        this.first = colors;
        this.second = callback1;
        this.flags = flags;
    }

    /**
     * Kind 14 keeps colors in first, the renderer in second and the Modifier in third.
     */
    public TaskDispatcher(ThemeColors colors, Modifier modifier, ViewRenderer renderer, int flags) {
        this.kind = 14;
        this.first = colors;
        this.third = modifier;
        this.second = renderer;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int r = this.kind;
        switch (r) {
            case 0:
                String str = (String) this.first;
                String str2 = (String) this.second;
                Modifier modifier = (Modifier) this.third;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Most branches set the lowest bit of flags before updateChangedFlags, as here for
                // sectionTitle.
                UiComponentsKt.sectionTitle(str, str2, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 1:
                ViewRenderer renderer = (ViewRenderer) this.first;
                Composer composer2 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Unlike the other branches, the lowest bit is set on the result of
                // updateChangedFlags rather than on flags before the call.
                renderer.render(this.second, this.third, composer2, RecomposeScopeImplKt.updateChangedFlags(this.flags) | 1);
                break;
            case 2:
                ComposeSlot slot = (ComposeSlot) this.first;
                Composer composer3 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Kind 2 passes flags as an ordinary argument to place, between second and third,
                // and builds the changed flags from the constant 1 alone.
                ComposeSlots.place(slot, this.second, this.flags, this.third, composer3, RecomposeScopeImplKt.updateChangedFlags(1));
                break;
            case 3:
                ComposeSlotBinder binder = (ComposeSlotBinder) this.first;
                ViewRenderer renderer2 = (ViewRenderer) this.third;
                Composer composer4 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // The binder stored in first is called with second as its value and the renderer
                // taken from third.
                binder.bind(this.second, renderer2, composer4, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                break;
            case 4:
                String name = (String) this.first;
                String photo = (String) this.second;
                ViewRenderer renderer3 = (ViewRenderer) this.third;
                Composer composer5 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // first and second are cast to String, so a value of another type throws
                // ClassCastException before anything is rendered.
                PersonComposables.renderPersonPhoto(name, photo, renderer3, composer5, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1 ));
                break;
            case 5:
                SaveableHolder holder = (SaveableHolder) this.first;
                ViewRenderer renderer5 = (ViewRenderer) this.third;
                Composer composer7 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // saveState is called on the holder stored in first, with second and the renderer
                // taken from third.
                holder.saveState(this.second, renderer5, composer7, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                break;
            case 6:
                MediaScreenState state = (MediaScreenState) this.first;
                Title title = (Title) this.second;
                FocusFallback fallback = (FocusFallback) this.third;
                Composer composer8 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Renders detail content for a Title, using the MediaScreenState in first and a
                // FocusFallback in third.
                MediaUiUtils.DetailContent(state, title, fallback, composer8, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 7:
                TaskRunner runner = (TaskRunner) this.first;
                Object[] objectsArray = (Object[]) this.second;
                Callback1 callback1 = (Callback1) this.third;
                Composer composer9 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // second must be an Object[], which is passed whole to runTask together with the
                // callback from third.
                runner.runTask(objectsArray, callback1, composer9, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                break;
            case 8:
                androidx.lifecycle.u_2 figure = (androidx.lifecycle.u_2) this.first;
                DataSource source = (DataSource) this.second;
                Callback1 callback12 = (Callback1) this.third;
                Composer composer10 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // The object in first is cast to androidx.lifecycle.u_2 and handed on as it is,
                // together with the DataSource and the callback.
                ComponentsKt.bindLifecycle(figure, source, callback12, composer10, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                break;
            case 9:
                ItemStore value = (ItemStore) this.first;
                MenuModel model = (MenuModel) this.second;
                Action action = (Action) this.third;
                Composer composer11 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Menu rendering takes the ItemStore, MenuModel and Action in their stored order.
                MenuScreens.renderMenu(value, model, action, composer11, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 10:
                Modifier modifier2 = (Modifier) this.third;
                ComposableContent content = (ComposableContent) this.first;
                ViewRenderer renderer4 = (ViewRenderer) this.second;
                Composer composer6 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // The Modifier read from third becomes the first argument to TvFocusContainer.
                MediaUiUtils.TvFocusContainer(modifier2, content, renderer4, composer6, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 11:
                PlayerUi ui = (PlayerUi) this.first;
                PlayerHost host = (PlayerHost) this.second;
                Action action2 = (Action) this.third;
                Composer composer12 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // The progress bar receives the PlayerUi, the PlayerHost and an Action from the
                // three slots in order.
                PlayerScreenKt.progressBar(ui, host, action2, composer12, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 12:
                LayoutSpec spec = (LayoutSpec) this.first;
                Arrangement arrangement = (Arrangement) this.second;
                ViewRenderer renderer6 = (ViewRenderer) this.third;
                Composer composer13 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // The three stored values are cast to LayoutSpec, Arrangement and ViewRenderer and
                // passed on in that order.
                android.support.v4.media.session.b_2.b(spec, arrangement, renderer6, composer13, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 13:
                Modifier modifier3 = (Modifier) this.third;
                ThemeColors colors = (ThemeColors) this.first;
                Callback1 callback13 = (Callback1) this.second;
                Composer composer14 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // As in kind 2, flags is a separate trailing argument and the changed flags are
                // built from 1 alone.
                ThemeKt.themedButton(modifier3, colors, callback13, composer14, RecomposeScopeImplKt.updateChangedFlags(1), this.flags);
                break;
            case 14:
                ThemeColors colors2 = (ThemeColors) this.first;
                Modifier modifier4 = (Modifier) this.third;
                ViewRenderer renderer7 = (ViewRenderer) this.second;
                Composer composer15 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Reads colors from first, the renderer from second and the Modifier from third,
                // then passes them as colors, Modifier, renderer.
                ThemeKt.themedCard(colors2, modifier4, renderer7, composer15, RecomposeScopeImplKt.updateChangedFlags(1 | this.flags));
                break;
            case 15:
                ProfilesViewModel model2 = (ProfilesViewModel) this.first;
                Action action3 = (Action) this.second;
                Action action4 = (Action) this.third;
                Composer composer16 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Profile management receives the view model and two Actions, the first taken from
                // second and the other from third.
                ProfileScreens.manageProfiles(model2, action3, action4, composer16, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                break;
            case 16:
                Profile profile = (Profile) this.first;
                FocusFallback fallback2 = (FocusFallback) this.second;
                Action action5 = (Action) this.third;
                Composer composer17 = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Renders a card for one Profile with its FocusFallback and Action.
                ProfileScreens.profileCard(profile, fallback2, action5, composer17, RecomposeScopeImplKt.updateChangedFlags(1|this.flags));
                break;
            // The default covers kind 17 and any value outside 0 to 16, negatives included, so an
            // unexpected kind renders continueWatchingRail if its casts succeed.
            default:
                ProfileContext context = (ProfileContext) this.first;
                Action action6 = (Action) this.second;
                Callback1 callback14 = (Callback1) this.third;
                Composer composer18 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                BrowseScreensKt.continueWatchingRail(context, action6, callback14, composer18, RecomposeScopeImplKt.updateChangedFlags(1|this.flags));
                break;
        }
        return Unit.INSTANCE;
    }
}
