/*
 * Pairs a SocialViewModel with a ScrollState that starts at position zero and an int field set to
 * -1.
 */
package app.screens;

import app.account.SocialViewModel;
import androidx.compose.foundation.ScrollState;

public final class StateHolder2 {
    public final SocialViewModel a;
    public final ScrollState b;
    public int c = -1;

    public StateHolder2(SocialViewModel socialViewModel) {
        this.a = socialViewModel;
        this.b = new ScrollState(0);
    }
}
