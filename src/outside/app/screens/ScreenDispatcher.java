/*
 * Serves as one two-argument callback whose colors field chooses among eight behaviours. They are
 * a header, lazy list and grid item bodies, a player status screen, an audio mapping, and the
 * home, account and gift-redeem screens. The int modifier is shared by all variants and is used as
 * a changed value, an item index or an extra argument. The state field holds each variant's single
 * object, cast back in its case. Every variant except 4 treats the first argument as the composer.
 * Variant 4 reads both arguments as integers and returns a computed value instead of z8.p_2.a.
 */
package app.screens;

import account.EntryViewModel;
import app.account.GiftRedeemViewModel;

import billing.BillingScreens;

import entry.AccountScreens;

import home.HomeScreens;

import model.HomeState;

import player.PlayerScreens;

import tv.dorvonor.core.play.DescribedAudio;

public final class ScreenDispatcher implements o9.e_2 {
    public final int colors;
    public final int modifier;
    public final Object state;

    /**
     * Fixes variant 3, so the int given as modifier becomes statusScreen's first argument.
     */
    public ScreenDispatcher(int modifier, int flags, o9.a_2 state) {
        this.colors = 3;
        this.modifier = modifier;
        this.state = state;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (this.colors) {
            case 0:
                {
                    String title = (String) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Integer) obj2).intValue();
                    // The stored modifier has its low bit set before u0.p_2.E, as in cases 5 to 7.
                    // For example, 0 becomes 1 and 4 becomes 5.
                    SocialScreens.header(title, composer, u0.p_2.E(this.modifier | 1));
                    return z8.p_2.a;
                }
            case 1:
                {
                    d0.k itemProvider = (d0.k) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    int changed = (Integer) obj2;
                    if (composer.S(changed & 1, (changed & 3) != 2)) {
                        b2.a_2 intervals = itemProvider.b.b;
                        int index = this.modifier;
                        f0.i_2 interval = intervals.i(index);
                        // The global index is turned into a local one by subtracting the start of
                        // the interval that contains it. For example, index 7 in an interval that
                        // starts at 5 draws local item 2 of that interval's content, and this
                        // happens only when composer.S returns true.
                        int localIndex = index - interval.a;
                        ((d0.g_2) interval.c).c.e(itemProvider.c, localIndex, composer, 0);
                    } else {
                        composer.V();
                    }
                    return z8.p_2.a;
                }
            case 2:
                {
                    e0.i_2 itemProvider = (e0.i_2) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    int changed = (Integer) obj2;
                    if (composer.S(changed & 1, (changed & 3) != 2)) {
                        b2.a_2 intervals = itemProvider.b.c;
                        int index = this.modifier;
                        f0.i_2 interval = intervals.i(index);
                        int localIndex = index - interval.a;
                        // The grid variant finds the interval the same way. It then calls that
                        // interval's content with e0.j_2.a, the local index and a fixed 6.
                        e1.f_2 item = ((e0.f_2) interval.c).d;
                        Integer boxedIndex = localIndex;
                        Integer boxedChanged = 6;
                        item.e(e0.j_2.a, boxedIndex, composer, boxedChanged);
                    } else {
                        composer.V();
                    }
                    return z8.p_2.a;
                }
            case 3:
                {
                    o9.a_2 action = (o9.a_2) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Integer) obj2).getClass();
                    int changed = u0.p_2.E(1);
                    PlayerScreens.statusScreen(this.modifier, action, composer, changed);
                    return z8.p_2.a;
                }
            case 4:
                {
                    o9.f_2 mapper = (o9.f_2) this.state;
                    int first = (Integer) obj;
                    int second = (Integer) obj2;
                    // Variant 4 never touches a composer, and its result comes straight from
                    // DescribedAudio.a with the stored modifier and both integers.
                    return DescribedAudio.a(mapper, this.modifier, first, second);
                }
            case 5:
                {
                    HomeState homeState = (HomeState) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Integer) obj2).intValue();
                    HomeScreens.homeScreen(homeState, composer, u0.p_2.E(this.modifier | 1));
                    return z8.p_2.a;
                }
            case 6:
                {
                    EntryViewModel entryViewModel = (EntryViewModel) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Integer) obj2).intValue();
                    AccountScreens.accountScreen(entryViewModel, composer, u0.p_2.E(this.modifier | 1));
                    return z8.p_2.a;
                }
            default:
                {
                    GiftRedeemViewModel giftRedeemViewModel = (GiftRedeemViewModel) this.state;
                    u0.e0_2 composer = (u0.e0_2) obj;
                    ((Integer) obj2).intValue();
                    BillingScreens.giftRedeemScreen(giftRedeemViewModel, composer, u0.p_2.E(this.modifier | 1));
                    return z8.p_2.a;
                }
        }
    }

    /**
     * Constructor used for every variant except the fixed one. Colors is stored as given, so any
     * value the switch does not name, such as 8, runs the gift-redeem branch.
     */
    public ScreenDispatcher(Object state, int modifier, int colors) {
        this.colors = colors;
        this.state = state;
        this.modifier = modifier;
    }
}
