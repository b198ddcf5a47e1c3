/*
 * Adapts one of two EntryScreens composables, the reset-password prompt or the sign-in screen, to
 * the two-argument function Compose calls with a Composer and an Integer. The captured view model,
 * repository and callback go through unchanged, and the id picks the screen.
 */
package app.entry;

import app.actions.AccountRepository;
import app.player.AccountViewModel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class CallbackLambda implements kotlin.jvm.functions.Function2 {
    public final int id;
    public final kotlin.jvm.functions.Function1 callback;
    public final AccountViewModel state;
    public final AccountRepository form;

    public CallbackLambda(AccountViewModel accountViewModel, AccountRepository formState, kotlin.jvm.functions.Function1 callback1, int i, int i2) {
        this.id = i2;
        this.state = accountViewModel;
        this.form = formState;
        this.callback = callback1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.id;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Id 0 shows the reset-password prompt and any other id shows sign-in; both pass
        // updateChangedFlags(9) and a final 0, so the incoming Integer's value is never used.
        switch (i) {
            case 0:
                int flags = RecomposeScopeImplKt.updateChangedFlags(9);
                EntryScreens.showResetPasswordPrompt(this.state, this.form, this.callback, composer, flags, 0);
                break;
            default:
                int flags2 = RecomposeScopeImplKt.updateChangedFlags(9);
                EntryScreens.showSignIn(this.state, this.form, this.callback, composer, flags2, 0);
                break;
        }
        return Unit.INSTANCE;
    }
}
