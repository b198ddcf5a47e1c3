/*
 * Calls SocialScreens.MeScreen with the stored SocialViewModel, the caller's composer and
 * u0.p_2.E(9); both branches make the same call, so variant does not change the result.
 */
package app.screens;

import app.account.SocialViewModel;
import o9.e_2;
import u0.e0_2;

public final class ToolbarContent implements e_2 {
    public final int variant;
    public final SocialViewModel viewModel;

    public ToolbarContent(SocialViewModel socialViewModel, int i, int variant) {
        this.variant = variant;
        this.viewModel = socialViewModel;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        e0_2 composer = (e0_2) obj;
        ((Number) obj2).intValue();
        switch (this.variant) {
            case 0:
                SocialScreens.MeScreen(this.viewModel, composer, u0.p_2.E(9));
                break;
            default:
                SocialScreens.MeScreen(this.viewModel, composer, u0.p_2.E(9));
                break;
        }
        return z8.p_2.a;
    }
}
