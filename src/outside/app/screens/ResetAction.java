/*
 * Clears the view model's error message when colors is 0 or any value other than 1, and calls
 * reload when it is 1. Every path returns z8.p_2.a.
 */
package app.screens;

import app.account.ProfileSearchViewModel;

public final class ResetAction implements o9.a_2 {
    public final int colors;
    public final ProfileSearchViewModel model;

    public ResetAction(ProfileSearchViewModel profileSearchViewModel, int colors) {
        this.colors = colors;
        this.model = profileSearchViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.colors) {
            case 0:
                this.model.errorMessage.setValue(null);
                break;
            case 1:
                this.model.reload();
                break;
            default:
                this.model.errorMessage.setValue(null);
                break;
        }
        return z8.p_2.a;
    }
}
