/*
 * Renders one entry of a list as a LibraryItemCard. e receives the item scope, an index into
 * items, a composer and a flags int. It fetches the SavedItem at that index and checks whether the
 * view model's filter set holds the item's type and id key. It then passes that result on with a
 * click action built from the state holder, the item and the profile state.
 */
package app.screens;

import java.util.List;
import java.util.Set;

import app.account.ProfileSearchViewModel;
import app.account.SavedItem;
import app.player.ProfileState2;
import o9.a_2;
import o9.g_2;
import u0.e0_2;

public final class EpisodeItemContent implements g_2 {
    public final List items;
    public final ProfileSearchViewModel viewModel;
    public final StateHolder stateHolder;
    public final ProfileState2 profileState;

    public EpisodeItemContent(List list, ProfileSearchViewModel profileSearchViewModel, StateHolder stateHolder, ProfileState2 profileState2) {
        this.items = list;
        this.viewModel = profileSearchViewModel;
        this.stateHolder = stateHolder;
        this.profileState = profileState2;
    }

    @Override
    public final Object e(Object obj, Object obj2, Object obj3, Object obj4) {
        int i;
        e0.j_2 itemScope = (e0.j_2) obj;
        int intValue = ((Number) obj2).intValue();
        e0_2 composer = (e0_2) obj3;
        int intValue2 = ((Number) obj4).intValue();
        // Fills only the bit pairs the caller left at zero: mask 6 gets 4 or 2 from composer.f on
        // the scope, and mask 48 gets 32 or 16 from composer.d on the index.
        if ((intValue2 & 6) == 0) {
            i = intValue2 | (composer.f(itemScope) ? 4 : 2);
        } else {
            i = intValue2;
        }
        if ((intValue2 & 48) == 0) {
            i |= composer.d(intValue) ? 32 : 16;
        }
        if (composer.S(i & 1, (i & 147) != 146)) {
            // An index outside the list makes List.get throw IndexOutOfBoundsException.
            SavedItem savedItem = (SavedItem) this.items.get(intValue);
            composer.a0(1176795996);
            // The key joins type and id with a colon, so a type of A with id 7 is looked up as
            // "A:7".
            boolean contains = ((Set) this.viewModel.filters.getValue()).contains(savedItem.saved.getType() + ":" + savedItem.saved.getId());
            StateHolder stateHolder = this.stateHolder;
            boolean changed = composer.h(stateHolder) | composer.h(savedItem);
            ProfileState2 profileState = this.profileState;
            boolean anyChanged = changed | composer.h(profileState);
            // Reuse the remembered action unless one of its inputs changed.
            Object action = composer.P();
            if (anyChanged || action == u0.j_2.a) {
                // A changed input or an empty slot builds a new variant 0 LifecycleObserverBase,
                // stored back so the next pass can reuse it.
                action = new LifecycleObserverBase(stateHolder, savedItem, profileState, 0);
                composer.l0(action);
            }
            SocialScreens.LibraryItemCard(savedItem, contains, stateHolder, (a_2) action, composer, 8);
            composer.p(false);
        } else {
            composer.V();
        }
        return z8.p_2.a;
    }
}
