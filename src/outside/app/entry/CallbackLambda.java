package app.entry;

import app.actions.FormState;
import app.player.AccountViewModel;

import kotlin.Unit;

import u0.e0_2;

/**
 * id 0 shows the reset-password prompt and any other id shows sign-in. Both get the same state,
 * form and callback. The constructor's int i is not stored.
 */
public final class CallbackLambda implements o9.e_2 {
    public final int id;
    public final o9.c_2 callback;
    public final AccountViewModel state;
    public final FormState form;

    public CallbackLambda(AccountViewModel accountViewModel, FormState formState, o9.c_2 callback1, int i, int i2) {
        this.id = i2;
        this.state = accountViewModel;
        this.form = formState;
        this.callback = callback1;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        int i = this.id;
        e0_2 composer = (e0_2) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                int flags = u0.p_2.E(9);
                EntryScreens.showResetPasswordPrompt(this.state, this.form, this.callback, composer, flags);
                break;
            default:
                int flags2 = u0.p_2.E(9);
                EntryScreens.showSignIn(this.state, this.form, this.callback, composer, flags2);
                break;
        }
        return Unit.INSTANCE;
    }
}
