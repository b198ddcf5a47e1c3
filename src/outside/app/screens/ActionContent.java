/*
 * Serves as one two-argument callback with two behaviours, chosen by the colors field. Variant 0
 * forwards two captured strings, a focus requester, a modifier and a click action to
 * SocialScreens.actionRow. Variant 1 lays out a CommonWidgets.grid for a browse screen. The first
 * constructor sets variant 0 and the second sets variant 1. Each stores its values in the shared
 * Object fields, which g casts back to the types its variant expects. The composer comes in as the
 * first argument, and both variants return z8.p_2.a.
 */
package app.screens;

import b0.g1_2;
import b0.p1_2;

import app.account.RowsController;

import app.ui2.BrowseScreensKt;
import browse.BrowseState;

import common.CommonWidgets;

import dimens.DimensionResources;

import app.player.ProfileState2;

public final class ActionContent implements o9.e_2 {
    public final int colors;
    public final Object modifier;
    public final Object state;
    public final boolean enabled;
    public final p1.w_2 focusRequester;
    public final Object tag;
    public final Object label;

    public ActionContent(String modifier, String state, boolean enabled, p1.w_2 focusRequester, k1.o_2 tag, o9.a_2 label, int flags) {
        this.colors = 0;
        this.modifier = modifier;
        this.state = state;
        this.enabled = enabled;
        this.focusRequester = focusRequester;
        this.tag = tag;
        this.label = label;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (this.colors) {
            case 0:
                {
                    String title = (String) this.modifier;
                    String subtitle = (String) this.state;
                    k1.o_2 rowModifier = (k1.o_2) this.tag;
                    o9.a_2 onClick = (o9.a_2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Number) obj2).intValue();
                    int changed = u0.p_2.E(1);
                    SocialScreens.actionRow(title, subtitle, this.enabled, this.focusRequester, rowModifier, onClick, composer, changed);
                    return z8.p_2.a;
                }
            default:
                {
                    BrowseState browseState = (BrowseState) this.modifier;
                    RowsController rowsController = (RowsController) this.state;
                    y9.x_2 scope = (y9.x_2) this.tag;
                    ProfileState2 profileState = (ProfileState2) this.label;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    int changed = (Integer) obj2;
                    // Variant 1 draws only when composer.S returns true. It is given the low bit
                    // of changed and whether the two low bits differ from 2. For example, changed
                    // 2 gives false as the second argument and changed 3 gives true. Otherwise
                    // composer.V is called and no grid is laid out.
                    if (composer.S(changed & 1, (changed & 3) != 2)) {
                        k1.o_2 screenModifier = BrowseScreensKt.screenModifier(p1_2.c, composer);
                        d0.b0_2 listState = browseState.listState;
                        g1_2 padding = b0.b_2.c(0.0F, DimensionResources.scaled(48, composer), 0.0F, DimensionResources.scaled(600, composer), 5);
                        // The rows content is rebuilt and handed to composer.l0 in two cases: when
                        // any check on rowsController, browseState, scope, enabled or profileState
                        // reports true, or when composer.P returns u0.j_2.a. Otherwise the value
                        // from composer.P is passed to the grid as it is.
                        boolean keysChanged = composer.h(rowsController) | composer.h(browseState) | composer.h(scope);
                        boolean enabled = this.enabled;
                        boolean invalid = keysChanged | composer.g(enabled) | composer.h(profileState);
                        Object content = composer.P();
                        if (invalid || content == u0.j_2.a) {
                            i0.a0_2 rowsContent = new i0.a0_2(profileState, this.focusRequester, rowsController, scope, browseState, enabled);
                            composer.l0(rowsContent);
                            content = rowsContent;
                        }
                        CommonWidgets.grid(screenModifier, listState, padding, null, null, null, false, null, (o9.c_2) content, composer, 0, 504);
                    } else {
                        composer.V();
                    }
                    return z8.p_2.a;
                }
        }
    }

    public ActionContent(ProfileState2 label, p1.w_2 focusRequester, RowsController state, y9.x_2 tag, BrowseState modifier, boolean enabled) {
        this.colors = 1;
        this.modifier = modifier;
        this.state = state;
        this.tag = tag;
        this.enabled = enabled;
        this.label = label;
        this.focusRequester = focusRequester;
    }
}
