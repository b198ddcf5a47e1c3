/*
 * Builds the search screen from three composables. SearchResults looks up a SearchHolder in the
 * app graph's store under a key remembered once, maps the model's SearchState to a result state,
 * turns rows or sections into id-keyed pairs and hands everything to SearchContent. SearchBar
 * draws a text field bound to model.query with focus, key, submit and value-change handlers, a
 * clear button and a VoiceSearchButton. VoiceSearchButton appears only when a speech-recognition
 * activity resolves, and its result feeds back into the model. Every remembered value is read with
 * composer.P() and stored with composer.l0() on first composition, so the order of those reads
 * must stay the same across recompositions.
 */
package app.editor;

import a3.r_2;

import app.ui.MultiTask;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import b0.j1_2;
import b0.l1_2;

import app.screens.ActionFactory;

import app.tasks2.s0_2;
import app.tasks2.t0_2;

import i2.p0_2;

import java.util.ArrayList;
import java.util.List;

import l2.l0_2;
import l2.n0_2;
import l2.n2;
import l2.p1_2;

import ui.focus.w_2;

import r1.j0_2;
import r1.t_2;
import r1.z_2;

import app.account.FailedResult;
import searchstate.IdleResult;
import searchstate.QueryTooShort;
import app.account.SearchModel;
import app.account.SearchQuery2;
import searchstate.SearchResultState;
import app.account.SearchResults;
import app.account.Section;

import tv.dorvonor.core.net.Item;
import tv.dorvonor.core.net.Row;
import tv.dorvonor.core.net.SearchQuery;
import tv.dorvonor.core.net.SearchState;
import tv.dorvonor.core.ui.LowEnd;
import tv.dorvonor.tv.R;

import u0.d1_2;
import u0.e0_2;
import u0.h1_2;
import u0.i2_2;
import u0.m1_2;
import u0.u0_2;

import v2.m0_2;

import y9.x_2;

import z2.s_2;

public abstract class SearchScreenKt {
    /**
     * A single shared spec, passed along with SearchContent in SearchResults.
     */
    public static final common.ScreenSpec searchSpec = new common.ScreenSpec(1);
    /**
     * Background used by the search field and the voice button while they are unfocused;
     * activeColor replaces it while they are focused.
     */
    public static final long inactiveColor = z_2.d(2233343521L);
    public static final long activeColor = z_2.d(3089771054L);
    /**
     * Holder for the voice icon, read through getValue() each time VoiceSearchButton draws its
     * icon.
     */
    public static final z8.k voiceIcon$delegate = v6.h_2.k(new d.b_2(5));

    public static final void SearchBar(SearchModel model, w_2 focusRequester, o9.c_2 onFocusChanged, o9.a_2 onExit,
            e0_2 composer, int changed) {
        d1_2 queryState = model.query;
        Integer fieldPadding = 12;
        composer.c0(185339121);
        Integer smallPadding = 6;
        // Model bits are 4 when changed and 2 when not; onExit bits are 2048 when changed and 1024
        // when not. focusRequester and onFocusChanged are not compared here, so their bits come
        // only from the caller's flags.
        int dirty = changed | (composer.h(model) ? 4 : 2) | (composer.h(onExit) ? 2048 : 1024);
        // Mask 0x493 is 1171, which is 1170 plus the force bit. Skipping needs every slot marked
        // unchanged: model 2, onExit 1024, and 16 and 128 already supplied by the caller for the
        // two parameters that are not compared.
        if (composer.S(dirty & 1, (dirty & 0x493) != 1170)) {
            theme.ThemeColors themeColors = (theme.ThemeColors) composer.j(theme.ThemeLocals.LocalColors);
            Object cachedFocused = composer.P();
            u0.c_2 empty = u0.j_2.a;
            if (cachedFocused == empty) {
                // Whether the text field currently holds focus. It is created false on first
                // composition and is shared with the effect, focus handler, key handler and submit
                // action.
                cachedFocused = u0.p_2.v(Boolean.FALSE);
                composer.l0(cachedFocused);
            }
            u0_2 focused = (u0_2) cachedFocused;
            Object cachedEditing = composer.P();
            if (cachedEditing == empty) {
                // Whether the field is in text-editing mode, as opposed to only being focused. It
                // also starts false.
                cachedEditing = u0.p_2.v(Boolean.FALSE);
                composer.l0(cachedEditing);
            }
            u0_2 editing = (u0_2) cachedEditing;
            n2 keyboard = (n2) composer.j(p1_2.q);
            p1.l_2 focusManager = (p1.l_2) composer.j(p1_2.i);
            Object cachedCoroutineScope = composer.P();
            if (cachedCoroutineScope == empty) {
                // The coroutine scope is remembered once, so the key handler built below keeps the
                // same scope across recompositions.
                cachedCoroutineScope = u0.p_2.n(composer);
                composer.l0(cachedCoroutineScope);
            }
            x_2 coroutineScope = (x_2) cachedCoroutineScope;
            String searchLabel = q4.g_2.l0(R.string.dorvonor_ui_nav_search, composer);
            String placeholder = q4.g_2.l0(R.string.dorvonor_c_search_placeholder, composer);
            Boolean focusedValue = (Boolean) focused.getValue();
            Boolean editingValue = (Boolean) editing.getValue();
            boolean keyboardChanged = composer.f(keyboard);
            Object cachedEffect = composer.P();
            // The effect is rebuilt only when the keyboard controller instance changes. It
            // receives both focus states so it can react to them.
            if (keyboardChanged || cachedEffect == empty) {
                cachedEffect = new SearchLaunchedEffect(focused, editing, keyboard, null, 0);
                composer.l0(cachedEffect);
            }
            // The effect is keyed on the current focused and editing values, so flipping either
            // one restarts it.
            u0.p_2.g(focusedValue, editingValue, (o9.e_2) cachedEffect, composer);
            k1.l_2 base = k1.l_2.b;
            k1.o_2 outerModifier = b0.b_2.t(b0.p1_2.b(base, 1.0F), 0.0F, theme.Dimens.scaled(28, composer), 0.0F, 0.0F, 13);
            k1.g_2 alignment = k1.b_2.j;
            p0_2 boxPolicy = b0.p_2.d(alignment, false);
            // The lines below emit a layout node. It is created on first composition (composer.S
            // true) or reused otherwise, then receives the measure policy, the composition locals,
            // the compound key hash and the modifier, in that order.
            int keyHash = Long.hashCode(composer.T);
            h1_2 locals = composer.l();
            k1.o_2 materialized = k1.a_2.c(outerModifier, composer);
            k2.f_2 constructor = k2.g_2.b;
            composer.e0();
            if (composer.S) {
                composer.k(constructor);
            } else {
                composer.o0();
            }
            k2.e_2 applyPolicy = k2.g_2.f;
            u0.p_2.C(boxPolicy, applyPolicy, composer);
            k2.e_2 applyLocals = k2.g_2.e;
            u0.p_2.C(locals, applyLocals, composer);
            Integer boxedHash = keyHash;
            k2.e_2 applyHash = k2.g_2.g;
            u0.p_2.C(boxedHash, applyHash, composer);
            k2.d_2 reusableUpdate = k2.g_2.h;
            u0.p_2.y(composer, reusableUpdate);
            k2.e_2 applyModifier = k2.g_2.d;
            u0.p_2.C(materialized, applyModifier, composer);
            // The field is sized from scaled 720 and 56 and tagged "search-field" for tests.
            k1.o_2 fieldModifier = l0_2.v(b0.p1_2.d(b0.p1_2.k(base, theme.Dimens.scaled(720, composer)),
                    theme.Dimens.scaled(56, composer)), "search-field");
            h0.d_2 shape = h0.e_2.a;
            k1.o_2 clipped = o1.g_2.b(fieldModifier, shape);
            // The background follows the focused state, so the field repaints whenever focus
            // changes.
            long background = ((Boolean) focused.getValue()).booleanValue() ? activeColor : inactiveColor;
            j0_2 rectangle = z_2.b;
            k1.o_2 withBackground = v.n_2.f(clipped, background, rectangle);
            float borderWidth = theme.Dimens.scaled(1, composer);
            long borderColor;
            float borderAlpha;
            // Both branches use the same border colour and differ only in alpha: 0.62 when focused
            // and 0.11 otherwise.
            if ((Boolean) focused.getValue()) {
                borderColor = t_2.c;
                borderAlpha = 0.62F;
            } else {
                borderColor = t_2.c;
                borderAlpha = 0.11F;
            }
            k1.o_2 withBorder = v.n_2.h(withBackground, borderWidth, t_2.c(borderColor, borderAlpha), shape);
            k1.f_2 verticalAlignment = k1.b_2.s;
            // A second layout node holds the row of icon, field and clear button inside the
            // clipped, bordered field.
            l1_2 rowPolicy = j1_2.a(b0.h_2.a, verticalAlignment, composer, 48);
            int rowHash = Long.hashCode(composer.T);
            h1_2 rowLocals = composer.l();
            k1.o_2 rowMaterialized = k1.a_2.c(withBorder, composer);
            composer.e0();
            if (composer.S) {
                composer.k(constructor);
            } else {
                composer.o0();
            }
            u0.p_2.C(rowPolicy, applyPolicy, composer);
            u0.p_2.C(rowLocals, applyLocals, composer);
            // This single call stands in for the hash and reuse steps that the outer box applied
            // one by one.
            s.u0_2.n(rowHash, composer, applyHash, composer, reusableUpdate);
            u0.p_2.C(rowMaterialized, applyModifier, composer);
            x1.f_2 searchIcon = icons.AppIcons.search;
            float searchIconSize = theme.Dimens.scaled(26, composer);
            long mutedColor = theme.Palette.secondary;
            u6.f_2.c(searchIcon, searchIconSize, mutedColor, b0.b_2.t(base, theme.Dimens.scaled(18, composer), 0.0F, 0.0F, 0.0F, 14),
                    composer, 0, 0);
            String query = (String) queryState.getValue();
            // Attaching focusRequester lets the clear action and outside code move focus into the
            // field.
            k1.o_2 textModifier = p1.d_2.k(b0.b_2.t(b0.m1_2.a(), theme.Dimens.scaled(fieldPadding, composer), 0.0F,
                    theme.Dimens.scaled(fieldPadding, composer), 0.0F, 10), focusRequester);
            // The focus handler is rebuilt when the keyboard or the onFocusChanged callback
            // changes. It writes both the focused and editing states.
            boolean focusHandlerChanged = composer.f(keyboard) | composer.h(onFocusChanged);
            Object cachedFocusHandler = composer.P();
            if (focusHandlerChanged || cachedFocusHandler == empty) {
                cachedFocusHandler = new callbacks.FocusChangeHandler(onFocusChanged, keyboard, focused, editing, 2);
                composer.l0(cachedFocusHandler);
            }
            k1.o_2 withFocusHandler = p1.d_2.u(textModifier, (o9.c_2) cachedFocusHandler);
            boolean labelChanged = composer.f(searchLabel);
            Object cachedSemantics = composer.P();
            // The semantics block is rebuilt only when the localized label string differs.
            if (labelChanged || cachedSemantics == empty) {
                cachedSemantics = new callbacks.SemanticsLabel(searchLabel, 2);
                composer.l0(cachedSemantics);
            }
            k1.o_2 withSemantics = s2.p_2.a(withFocusHandler, (o9.c_2) cachedSemantics);
            // Bits 0x1c00 are onExit's slot, and 2048 there means it changed. The key handler is
            // also rebuilt for a new keyboard, focus manager or coroutine scope.
            boolean keyHandlerChanged = composer.f(keyboard) | (dirty & 0x1c00) == 2048 | composer.h(focusManager)
                    | composer.h(coroutineScope);
            Object cachedKeyHandler = composer.P();
            if (keyHandlerChanged || cachedKeyHandler == empty) {
                SearchFieldKeyHandler keyHandler = new SearchFieldKeyHandler(keyboard, onExit, focusManager, coroutineScope, editing);
                composer.l0(keyHandler);
                cachedKeyHandler = keyHandler;
            }
            k1.o_2 withKeyHandler = c2.d_2.e(withSemantics, (o9.c_2) cachedKeyHandler);
            Integer fontSize = 24;
            long textColor = t_2.c;
            m0_2 textStyle = q4.g_2.v0(fontSize, null, textColor, 30, composer, 3462, 2);
            r1.p0_2 cursorBrush = new r1.p0_2(textColor);
            Object defaultKeyboardOptions = t0_2.d;
            Boolean falseValue = Boolean.FALSE;
            t0_2 keyboardOptions = new t0_2(0, 3, 87);
            // The model's slot bits are kept apart because several handlers below test them. A
            // value of 4 means the caller already reported the model as changed.
            int modelBits = dirty & 0xe;
            // The submit action is rebuilt when the model changed, either by the caller's flag or
            // by instance comparison, or when the keyboard changed.
            boolean submitChanged = (modelBits == 4 || composer.h(model)) | composer.f(keyboard);
            Object cachedSubmit = composer.P();
            if (submitChanged || cachedSubmit == empty) {
                cachedSubmit = new SearchSubmitAction(model, keyboard, editing, 1);
                composer.l0(cachedSubmit);
            }
            o9.c_2 onSubmit = (o9.c_2) cachedSubmit;
            // onSubmit goes into the second position of the keyboard actions; every other action
            // slot gets its default.
            s0_2 keyboardActions = new s0_2(null, onSubmit, 47);
            int valueChangeChanged = modelBits != 4 && !composer.h(model) ? 0 : 1;
            Object cachedValueChange = composer.P();
            if (valueChangeChanged != 0 || cachedValueChange == empty) {
                // Edits flow back into the model through this handler, which is rebuilt under the
                // same model test as the submit action.
                cachedValueChange = new QueryChangeHandler(model, 0);
                composer.l0(cachedValueChange);
            }
            // The text field gets the current query, the value-change handler, the full modifier
            // chain, the style, the keyboard options and actions, a cursor brush in the text
            // colour, and a placeholder lambda built from the model and the placeholder string.
            i0.j_2.a(query, (o9.c_2) cachedValueChange, withKeyHandler, false, textStyle, keyboardOptions, keyboardActions, true, 0,
                    0, null, null, cursorBrush,
                    e1.k.d(1885834968, new common.PlaceholderContent(7, model, placeholder), composer), composer, 102236160,
                    221184, 15896);
            // The clear button is only shown while there is text to clear.
            if (((String) queryState.getValue()).length() > 0) {
                // Each branch opens a group with its own key, so that the clear button's
                // remembered slots are never reused by the other branch.
                composer.a0(328891593);
                Object cachedClearFocused = composer.P();
                if (cachedClearFocused == empty) {
                    // The clear button's own focus state is separate from the field's.
                    cachedClearFocused = u0.p_2.v(falseValue);
                    composer.l0(cachedClearFocused);
                }
                u0_2 clearFocused = (u0_2) cachedClearFocused;
                // The clear button has a scaled 44 size, the "search-clear" tag and a clipped
                // background that is only filled while the button is focused.
                k1.o_2 clearModifier = v.n_2.f(o1.g_2.b(l0_2.v(b0.p1_2.h(b0.b_2.t(base, 0.0F, 0.0F,
                        theme.Dimens.scaled(smallPadding, composer), 0.0F, 11), theme.Dimens.scaled(44, composer)),
                        "search-clear"), shape),
                        ((Boolean) clearFocused.getValue()).booleanValue() ? z_2.d(4280953390L) : t_2.f, rectangle);
                String clearLabel = q4.g_2.l0(R.string.dorvonor_ui_search_clear, composer);
                Object cachedClearFocusSetter = composer.P();
                if (cachedClearFocusSetter == empty) {
                    cachedClearFocusSetter = new actions.FocusStateSetter(clearFocused, 9);
                    composer.l0(cachedClearFocusSetter);
                }
                o9.c_2 onClearFocus = (o9.c_2) cachedClearFocusSetter;
                // The clear action receives the model and the focusRequester so it can act on
                // both. It is rebuilt under the same model-change test.
                int clearChanged = modelBits != 4 && !composer.h(model) ? 0 : 1;
                Object cachedClear = composer.P();
                if (clearChanged != 0 || cachedClear == empty) {
                    cachedClear = new MultiTask(8, model, focusRequester);
                    composer.l0(cachedClear);
                }
                k1.o_2 clearClickable = q4.g_2.t0(clearModifier, null, clearLabel, 0, onClearFocus, (o9.a_2) cachedClear, composer,
                        24576, 5);
                p0_2 clearPolicy = b0.p_2.d(k1.b_2.m, false);
                int clearHash = Long.hashCode(composer.T);
                h1_2 clearLocals = composer.l();
                k1.o_2 clearMaterialized = k1.a_2.c(clearClickable, composer);
                composer.e0();
                if (composer.S) {
                    composer.k(constructor);
                } else {
                    composer.o0();
                }
                u0.p_2.C(clearPolicy, applyPolicy, composer);
                u0.p_2.C(clearLocals, applyLocals, composer);
                s.u0_2.n(clearHash, composer, applyHash, composer, reusableUpdate);
                u0.p_2.C(clearMaterialized, applyModifier, composer);
                u6.f_2.c(icons.AppIcons.clear, theme.Dimens.scaled(22, composer),
                        ((Boolean) clearFocused.getValue()).booleanValue() ? textColor : mutedColor, null, composer, 0, 8);
                // The first call closes the clear button's box node and the second closes its
                // group.
                composer.p(true);
                composer.p(false);
            } else {
                composer.a0(329443207);
                // The empty branch still closes its group, so the group structure matches the
                // other branch.
                composer.p(false);
            }
            // Closes the row node.
            composer.p(true);
            // The voice button is placed in the outer box with the same alignment as the field and
            // pushed sideways by a scaled 788.
            k1.o_2 voiceModifier = b0.b_2.t(b0.b_2.t(b0.t_2.b.e(base, alignment), theme.Dimens.scaled(788.0F, composer), 0.0F, 0.0F,
                    0.0F, 14), 0.0F, theme.Dimens.scaled(smallPadding, composer), 0.0F, 0.0F, 13);
            List defaultList = SearchModel.DEFAULT_LIST;
            VoiceSearchButton(model, voiceModifier, composer, modelBits | 8);
            // Closes the outer box node.
            composer.p(true);
        } else {
            // On a skip the previous output stays in place.
            composer.V();
        }
        m1_2 scope = composer.t();
        if (scope != null) {
            // The restart lambda keeps every argument plus the original flags, so a restarted call
            // reuses them.
            scope.d = new callbacks.SearchBarRestart(model, focusRequester, onFocusChanged, onExit, changed, 3);
        }
    }

    public static final void SearchResults(String query, e0_2 composer, int changed) {
        composer.c0(-668447123);
        // The query's slot is 4 when it changed by equality and 2 when it did not.
        int dirty = (composer.f(query) ? 4 : 2) | changed;
        int index = 0;
        if (composer.S(dirty & 1, (dirty & 3) != 2)) {
            di.AppGraph graph = (di.AppGraph) composer.j(di.GraphLocals.LocalAppGraph);
            Object cachedKey = composer.P();
            u0.c_2 empty = u0.j_2.a;
            if (cachedKey == empty) {
                // The store key is taken from graph.store.a() only once, so every recomposition
                // looks up the same holder.
                cachedKey = graph.store.a();
                composer.l0(cachedKey);
            }
            keys.StoreKey storeKey = (keys.StoreKey) cachedKey;
            d6.t_2 store = graph.store;
            // The factory is rebuilt when the query changed by the caller's flag or when the graph
            // instance differs.
            boolean factoryChanged = (dirty & 0xe) == 4 | composer.h(graph);
            Object cachedFactory = composer.P();
            if (factoryChanged || cachedFactory == empty) {
                cachedFactory = new ActionFactory(graph, query, 1);
                composer.l0(cachedFactory);
            }
            // store.f resolves the holder for the remembered key, with ActionFactory(graph, query)
            // passed as the factory.
            SearchHolder holder = (SearchHolder) store.f(storeKey, (o9.a_2) cachedFactory);
            SearchModel model = holder.model;
            Object cachedSearchFocus = composer.P();
            // Two focus requesters: searchFocus goes to the bar and the focus effect, and
            // resultsFocus goes to the results.
            w_2 searchFocus = (w_2) (cachedSearchFocus == empty ? r_2.p(composer) : cachedSearchFocus);
            Object cachedResultsFocus = composer.P();
            w_2 resultsFocus = (w_2) (cachedResultsFocus == empty ? r_2.p(composer) : cachedResultsFocus);
            List defaultList = SearchModel.DEFAULT_LIST;
            SearchState state = (SearchState) model.state.getValue();
            String normalised = SearchQuery.Companion.normalise((String) model.query.getValue());
            SearchResultState resultState;
            // Failed, Done and Loading are checked before the length test, so any of them wins
            // over the too-short case. Done with no items becomes SearchQuery2; Loading becomes
            // SearchResults with the loading flag true.
            if (state instanceof SearchState.Failed) {
                SearchState.Failed failed;
                resultState = new FailedResult((failed = (SearchState.Failed) state).getQ(), failed.getError());
            } else if (state instanceof SearchState.Done) {
                SearchState.Done done = (SearchState.Done) state;
                if (done.getItems().isEmpty()) {
                    resultState = new SearchQuery2(done.getQ());
                } else {
                    resultState = new SearchResults(done.getQ(), a.a_2.F(done.getItems()), false);
                }
            } else if (state instanceof SearchState.Loading) {
                SearchState.Loading loading;
                resultState = new SearchResults((loading = (SearchState.Loading) state).getQ(), a.a_2.F(loading.getItems()), true);
            } else if (normalised.length() == 1) {
                resultState = QueryTooShort.INSTANCE;
            } else {
                resultState = new IdleResult((List) model.suggestions.getValue());
            }
            boolean modelChanged = composer.h(model);
            Object cachedModelEffect = composer.P();
            // The model effect is rebuilt for a new model instance but started with the constant
            // unit key.
            if (modelChanged || cachedModelEffect == empty) {
                cachedModelEffect = new SearchModelEffect(model, null, 0);
                composer.l0(cachedModelEffect);
            }
            o9.e_2 modelEffect = (o9.e_2) cachedModelEffect;
            z8.p_2 unit = z8.p_2.a;
            u0.p_2.h(unit, modelEffect, composer);
            Object cachedFocusState = composer.P();
            if (cachedFocusState == empty) {
                cachedFocusState = u0.p_2.v(Boolean.FALSE);
                composer.l0(cachedFocusState);
            }
            u0_2 focusState = (u0_2) cachedFocusState;
            boolean holderChanged = composer.h(holder);
            Object cachedFocusEffect = composer.P();
            if (holderChanged || cachedFocusEffect == empty) {
                // The focus effect gets the holder, the shared focus flag and the search bar's
                // requester, and is rebuilt when the holder instance changes.
                cachedFocusEffect = new SearchLaunchedEffect(holder, focusState, searchFocus, null);
                composer.l0(cachedFocusEffect);
            }
            u0.p_2.h(unit, (o9.e_2) cachedFocusEffect, composer);
            boolean idle = resultState instanceof IdleResult;
            // rows starts as a9.t_2.i and keeps that value when the result is neither idle nor a
            // list of sections.
            List rows = a9.t_2.i;
            // Each row or section becomes (id, (id, items)).
            if (idle) {
                List idleRows = ((IdleResult) resultState).rows;
                // When the idle result has null rows, the starting value is kept.
                if (idleRows != null) {
                    rows = idleRows;
                }
                ArrayList list = new ArrayList<>(a9.n_2.y0(rows));
                for (Row row : (List<Row>) rows) {
                    String id = row.getId();
                    String entryId = row.getId();
                    List<Item> items = row.getItems();
                    z8.g_2 entry = new z8.g_2(entryId, items);
                    list.add(new z8.g_2(id, entry));
                }
                rows = list;
            } else if (resultState instanceof SearchResults) {
                ArrayList sections = ((SearchResults) resultState).sections;
                ArrayList list = new ArrayList<>(a9.n_2.y0(sections));
                rows = list;
                int size = sections.size();
                // index is the counter declared at the top of the method, which starts at 0; only
                // this loop advances it.
                while (index < size) {
                    Object element = sections.get(index);
                    index++;
                    Section section = (Section) element;
                    String id = section.id;
                    ArrayList items = section.items;
                    z8.g_2 entry = new z8.g_2(id, items);
                    list.add(new z8.g_2(id, entry));
                }
            }
            // SearchContent receives every piece built above: model, both focus requesters, the
            // converted rows, the result state, the holder, the graph and the focus flag.
            u0.p_2.a(x.d_2.a.a(searchSpec), e1.k.d(-1427791443,
                    new SearchContent(model, searchFocus, rows, resultState, holder, graph, focusState, resultsFocus), composer),
                    composer, 56);
            // The reduced-motion setting is copied into the static SearchMotion.reducedMotion on
            // each composition that is not skipped, so every reader of that field sees the value
            // from the last such composition.
            SearchMotion.reducedMotion = ((LowEnd) composer.j(theme.ThemeLocals.LocalLowEnd)).getReducedMotion();
        } else {
            composer.V();
        }
        m1_2 scope = composer.t();
        if (scope != null) {
            // The restart lambda receives only the query and the flags.
            scope.d = new screens.ScreenRestart(query, changed, 4);
        }
    }

    public static final void VoiceSearchButton(SearchModel model, k1.o_2 modifier, e0_2 composer, int changed) {
        Integer iconDp = 22;
        composer.c0(961976747);
        // When the caller's flags already carry model bits (changed & 6 nonzero) they are used as
        // they are. Otherwise the model is compared by instance. The modifier adds 32 when changed
        // and 16 when not.
        int dirty = ((changed & 6) == 0 ? (composer.h(model) ? 4 : 2) | changed : changed) | (composer.f(modifier) ? 32 : 16);
        // The body is skipped at 18, which means model unchanged (2) and modifier unchanged (16)
        // with no force bit.
        if (composer.S(dirty & 1, (dirty & 0x13) != 18)) {
            i2_2 localContext = n0_2.b;
            Context context = (Context) composer.j(localContext);
            String placeholder = q4.g_2.l0(R.string.dorvonor_c_search_placeholder, composer);
            theme.ThemeColors themeColors = (theme.ThemeColors) composer.j(theme.ThemeLocals.LocalColors);
            Object cachedAvailable = composer.P();
            u0.c_2 empty = u0.j_2.a;
            if (cachedAvailable == empty) {
                // Availability is checked through resolveActivity only on first composition and
                // then stays remembered, so a recognizer that appears later is not noticed while
                // this slot lives.
                cachedAvailable = new Intent("android.speech.action.RECOGNIZE_SPEECH").resolveActivity(context.getPackageManager())
                        != null;
                composer.l0(cachedAvailable);
            }
            // Nothing is shown when no activity can handle speech recognition.
            if (!(Boolean) cachedAvailable) {
                // The early return still closes the restart group and registers a restart lambda,
                // so the button can recompose. None of the later slots are created in this case.
                m1_2 scope = composer.t();
                if (scope != null) {
                    scope.d = new VoiceSearchButtonRestart(model, modifier, changed, 0);
                    return;
                }
                return;
            }
            h.b_2 contract = new h.b_2();
            int resultChanged = (dirty & 0xe) != 4 && !composer.h(model) ? 0 : 1;
            Object cachedResult = composer.P();
            if (resultChanged != 0 || cachedResult == empty) {
                // Recognized speech goes back into the model through this handler, which is
                // rebuilt when the model changes.
                cachedResult = new QueryChangeHandler(model, 1);
                composer.l0(cachedResult);
            }
            o9.c_2 onResult = (o9.c_2) cachedResult;
            u0.p_2.A(contract, composer);
            // The handler is wrapped as a state, so the registration reads the newest handler
            // through currentOnResult.
            u0_2 currentOnResult = u0.p_2.A(onResult, composer);
            Object[] noInputs = new Object[0];
            Object cachedKeyFactory = composer.P();
            if (cachedKeyFactory == empty) {
                cachedKeyFactory = new d.b_2(0);
                composer.l0(cachedKeyFactory);
            }
            // The registry key is produced once by the remembered factory, with no inputs, and
            // then kept.
            String registryKey = (String) h1.m_2.d(noInputs, (o9.a_2) cachedKeyFactory, composer, 48);
            g.j_2 registryOwner = (g.j_2) composer.j(d.m_2.a);
            // When the composition local gives no owner, the context chain is unwrapped through
            // getBaseContext until an owner is found. A context that is not a ContextWrapper ends
            // the search with null.
            if (registryOwner == null) {
                composer.a0(1213380307);
                Context current = (Context) composer.j(localContext);
                while (true) {
                    if (current instanceof ContextWrapper) {
                        if (!(current instanceof g.j_2)) {
                            current = ((ContextWrapper) current).getBaseContext();
                            continue;
                        }
                    } else {
                        current = null;
                    }
                    registryOwner = (g.j_2) current;
                    break;
                }
            } else {
                composer.a0(1213379439);
            }
            composer.p(false);
            if (registryOwner == null) {
                // Without a registry owner the launcher cannot be registered, so composition fails
                // here.
                throw new IllegalStateException("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner");
            }
            g.i_2 activityResultRegistry = registryOwner.getActivityResultRegistry();
            Object cachedLauncherHolder = composer.P();
            if (cachedLauncherHolder == empty) {
                // The launcher holder and the launcher built over it are remembered once, so the
                // click action keeps the same launcher object.
                cachedLauncherHolder = new d.a_2();
                composer.l0(cachedLauncherHolder);
            }
            d.a_2 launcherHolder = (d.a_2) cachedLauncherHolder;
            Object cachedLauncher = composer.P();
            if (cachedLauncher == empty) {
                cachedLauncher = new d.o_2(launcherHolder);
                composer.l0(cachedLauncher);
            }
            d.o_2 launcher = (d.o_2) cachedLauncher;
            // The registration is rebuilt when the holder, registry, key, contract or handler
            // state differs.
            boolean registrationChanged = composer.h(launcherHolder) | composer.h(activityResultRegistry) | composer.f(registryKey)
                    | composer.h(contract) | composer.f(currentOnResult);
            Object cachedRegistration = composer.P();
            Object registration;
            h.b_2 usedContract;
            if (!registrationChanged && cachedRegistration != empty) {
                registration = cachedRegistration;
                usedContract = contract;
            } else {
                registration = new d.c_2(launcherHolder, activityResultRegistry, registryKey, usedContract = contract,
                        currentOnResult, 0);
                composer.l0(registration);
            }
            // The registration runs keyed on the registry, the key and the contract.
            u0.p_2.c(activityResultRegistry, registryKey, usedContract, (o9.c_2) registration, composer);
            Object cachedFocused = composer.P();
            if (cachedFocused == empty) {
                cachedFocused = u0.p_2.v(Boolean.FALSE);
                composer.l0(cachedFocused);
            }
            u0_2 focused = (u0_2) cachedFocused;
            String voiceLabel = q4.g_2.l0(R.string.dorvonor_c_search_voice, composer);
            // The button has a scaled 44 size and the "search-voice" tag. The ring argument is 1.0
            // when focused and 0.0 otherwise, and the ring is drawn in the theme's accent colour.
            k1.o_2 ringed = q4.g_2.u0(l0_2.v(b0.p1_2.h(modifier, theme.Dimens.scaled(44, composer)), "search-voice"),
                    ((Boolean) focused.getValue()).booleanValue() ? 1.0F : 0.0F, theme.Dimens.scaled(3, composer),
                    theme.Dimens.scaled(iconDp, composer), themeColors.accent);
            h0.d_2 shape = h0.e_2.a;
            k1.o_2 withBackground = v.n_2.f(o1.g_2.b(ringed, shape),
                    ((Boolean) focused.getValue()).booleanValue() ? activeColor : inactiveColor, z_2.b);
            float borderWidth = theme.Dimens.scaled(1, composer);
            long iconColor = t_2.c;
            // As in the search field, the border alpha is 0.62 when focused and 0.11 otherwise.
            k1.o_2 withBorder = v.n_2.h(withBackground, borderWidth,
                    t_2.c(iconColor, ((Boolean) focused.getValue()).booleanValue() ? 0.62F : 0.11F), shape);
            Object cachedFocusSetter = composer.P();
            if (cachedFocusSetter == empty) {
                cachedFocusSetter = new actions.FocusStateSetter(focused, 10);
                composer.l0(cachedFocusSetter);
            }
            o9.c_2 onFocus = (o9.c_2) cachedFocusSetter;
            boolean launchChanged = composer.h(launcher) | composer.f(placeholder);
            Object cachedLaunch = composer.P();
            if (launchChanged || cachedLaunch == empty) {
                // The click action receives the launcher and the placeholder string, and is
                // rebuilt when either changes.
                cachedLaunch = new MultiTask(9, launcher, placeholder);
                composer.l0(cachedLaunch);
            }
            k1.o_2 clickable = q4.g_2.t0(withBorder, null, voiceLabel, 0, onFocus, (o9.a_2) cachedLaunch, composer, 24624, 4);
            p0_2 boxPolicy = b0.p_2.d(k1.b_2.m, false);
            int keyHash = Long.hashCode(composer.T);
            h1_2 locals = composer.l();
            k1.o_2 materialized = k1.a_2.c(clickable, composer);
            k2.f_2 constructor = k2.g_2.b;
            composer.e0();
            if (composer.S) {
                composer.k(constructor);
            } else {
                composer.o0();
            }
            u0.p_2.C(boxPolicy, k2.g_2.f, composer);
            u0.p_2.C(locals, k2.g_2.e, composer);
            u0.p_2.C(keyHash, k2.g_2.g, composer);
            u0.p_2.y(composer, k2.g_2.h);
            u0.p_2.C(materialized, k2.g_2.d, composer);
            // The icon is drawn at a scaled 22, the same iconDp that is passed to the ring above.
            u6.f_2.c((x1.f_2) voiceIcon$delegate.getValue(), theme.Dimens.scaled(iconDp, composer), iconColor, null, composer, 384,
                    8);
            composer.p(true);
        } else {
            composer.V();
        }
        m1_2 scope = composer.t();
        if (scope != null) {
            // The trailing 1 tells this restart lambda apart from the 0 used on the early return.
            scope.d = new VoiceSearchButtonRestart(model, modifier, changed, 1);
        }
    }
}
