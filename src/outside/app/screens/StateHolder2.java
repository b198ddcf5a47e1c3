package app.screens;

import app.account.SocialViewModel;
import v.s1_2;

public final class StateHolder2 {
    public final SocialViewModel a;
    public final s1_2 b;
    /**
     * c starts at -1 on construction, and b is created with 0.
     */
    public int c = -1;

    public StateHolder2(SocialViewModel socialViewModel) {
        this.a = socialViewModel;
        this.b = new s1_2(0);
    }
}
