/*
 * Pairs a ProfileSearchViewModel with a mutable title and an e0.w_2 created with (0, 0) for each
 * new holder.
 */
package app.screens;

import app.account.ProfileSearchViewModel;

public final class StateHolder {
    public String title;
    public final ProfileSearchViewModel model;
    public final e0.w_2 state;

    public StateHolder(ProfileSearchViewModel model) {
        this.model = model;
        this.state = new e0.w_2(0, 0);
    }
}
