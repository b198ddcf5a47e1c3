/*
 * Draws the set-new-password card. When S allows it, an id-0 instance passes "a-reset" to
 * EntryScreens.showCard, with content built from a copy of this lambda that has id 1. That copy
 * reads the SetPasswordViewModel stage and draws one of three forms: new-password entry, a
 * password-changed notice with sign-in, or an expired-link notice. Password edits and submit go to
 * SetPasswordViewModel. Back, sign-in and new-link buttons call AccountViewModel through
 * SessionAction objects, each built with a different code.
 */
package app.entry;

import app.account.ErrorMessages;
import app.account.FormStage;
import app.account.PasswordResetCallback;
import app.account.SetPasswordViewModel;
import app.fields.TextFields;
import app.media.ui.MediaUiUtils;
import app.player.AccountViewModel;
import app.player.SessionAction;
import app.screens.ActionDispatcher;
import app.text.IntRangeUtils;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import tv.dorvonor.core.net.Msg;
import tv.dorvonor.tv.R;

import u0.d1_2;
import u0.e0_2;

public final class ResetScreenLambda implements o9.e_2 {
    public final int id;
    public final SetPasswordViewModel viewModel;
    /**
     * Despite its name, this holds the AccountViewModel behind the back, sign-in and new-link
     * buttons.
     */
    public final AccountViewModel modifier;
    /**
     * Receives the constructor's focusFallback, which is passed to the new-password field and to
     * the sign-in and new-link buttons.
     */
    public final p1.w_2 state;

    public ResetScreenLambda(SetPasswordViewModel setPasswordViewModel, p1.w_2 focusFallback, AccountViewModel accountViewModel, int i) {
        this.id = i;
        this.viewModel = setPasswordViewModel;
        this.state = focusFallback;
        this.modifier = accountViewModel;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0:
                e0_2 composer = (e0_2) obj;
                int changed = ((Integer) obj2).intValue();
                // The card is drawn only when S returns true; it is given bit 0 of changed and
                // whether the low two bits differ from 2, so changed = 2 passes false as the
                // second argument. When S returns false, V is called instead.
                if (composer.S(changed & 1, (changed & 3) != 2)) {
                    // The content is a new instance with id 1 that shares the same three objects,
                    // so every non-zero id reaches the form-drawing branch; 54 is passed as the
                    // changed value.
                    EntryScreens.showCard("a-reset", e1.k.d(-197769078, new ResetScreenLambda(this.viewModel, this.state, this.modifier, 1), composer), composer, 54);
                } else {
                    composer.V();
                }
                return unit;
            default:
                final SetPasswordViewModel setPasswordViewModel = this.viewModel;
                // confirmation is taken from the view model once per call and is used both as the
                // field value and in the mismatch check.
                final d1_2 confirmation = setPasswordViewModel.confirmation;
                e0_2 composer2 = (e0_2) obj;
                int changed2 = ((Integer) obj2).intValue();
                if (composer2.S(changed2 & 1, (changed2 & 3) != 2)) {
                    // Ordinals 0, 1 and 2 pick the forms; any further stage ordinal reaches the
                    // default branch and throws NoWhenBranchMatchedException.
                    int ordinal = ((FormStage) setPasswordViewModel.stage.getValue()).ordinal();
                    k1.l_2 companion = k1.l_2.b;
                    p1.w_2 focusFallback = this.state;
                    final AccountViewModel accountViewModel = this.modifier;
                    // str stays null unless a message exists; only one branch runs, so no value
                    // carries over between forms.
                    String str = null;
                    // Each callback below is rebuilt and handed to l0 when h returns true for its
                    // owning view model, or when P returns this exact object. Otherwise the object
                    // from P is reused, cast to the expected function type.
                    u0.c_2 emptyKey = u0.j_2.a;
                    switch (ordinal) {
                        case 0:
                            // choosing the new password
                            composer2.a0(957497375);
                            EntryScreens.showText(MediaUiUtils.stringResource(R.string.pkga_choose_new_password, composer2), composer2, 0);
                            String passwordLabel = MediaUiUtils.stringResource(R.string.pkga_new_password, composer2);
                            String password = setPasswordViewModel.getPassword();
                            // The field callbacks are keyed on setPasswordViewModel:
                            // PasswordResetCallback code 2 serves the new password and code 3 the
                            // confirmation.
                            boolean stale = composer2.h(setPasswordViewModel);
                            Object cached = composer2.P();
                            if (stale || cached == emptyKey) {
                                cached = new PasswordResetCallback(setPasswordViewModel, 2);
                                composer2.l0(cached);
                            }
                            // Only this field receives focusFallback. The confirmation field
                            // passes null in that place and instead takes the submit action as its
                            // seventh argument.
                            TextFields.entryField(passwordLabel, password, (o9.c_2) cached, true, false, focusFallback, null, composer2, 199680, 80);
                            // The rules are checked against the current password and the view
                            // model's rule field.
                            EntryScreens.showPasswordRules(setPasswordViewModel.getPassword(), setPasswordViewModel.rule, composer2, 0);
                            String confirmLabel = MediaUiUtils.stringResource(R.string.dorvonor_entry_confirm_password, composer2);
                            String confirmValue = (String) confirmation.getValue();
                            boolean stale2 = composer2.h(setPasswordViewModel);
                            Object cached2 = composer2.P();
                            if (stale2 || cached2 == emptyKey) {
                                cached2 = new PasswordResetCallback(setPasswordViewModel, 3);
                                composer2.l0(cached2);
                            }
                            o9.c_2 onConfirmChange = (o9.c_2) cached2;
                            boolean stale3 = composer2.h(setPasswordViewModel);
                            Object cached3 = composer2.P();
                            if (stale3 || cached3 == emptyKey) {
                                // Two ActionDispatcher objects bind submit(): this one, with final
                                // argument 24, for the confirmation field, and another with 25 for
                                // the button, each cached in its own slot.
                                cached3 = new ActionDispatcher(0, setPasswordViewModel, SetPasswordViewModel.class, "submit", "submit()V", 0, 24);
                                composer2.l0(cached3);
                            }
                            TextFields.entryField(confirmLabel, confirmValue, onConfirmChange, true, false, null, (o9.a_2) ((u9.e_2) cached3), composer2, 3072, 48);
                            // The passwords-differ text is shown whenever
                            // ErrorMessages.hasInputChanged returns true for the password and the
                            // confirmation. Both arms call a0 with their own constant, and the
                            // p(false) that follows closes whichever one was opened.
                            if (ErrorMessages.hasInputChanged(setPasswordViewModel.getPassword(), (String) confirmation.getValue())) {
                                composer2.a0(-1077478040);
                                EntryScreens.showErrorText(MediaUiUtils.stringResource(R.string.dorvonor_entry_passwords_differ, composer2), composer2, 0);
                            } else {
                                composer2.a0(957978712);
                            }
                            composer2.p(false);
                            // showErrorText is called even when getMessage() returns null, in
                            // which case str is still null.
                            Msg msg = setPasswordViewModel.getMessage();
                            if (msg == null) {
                                composer2.a0(958016872);
                            } else {
                                composer2.a0(958016873);
                                str = IntRangeUtils.messageText(msg, composer2);
                            }
                            composer2.p(false);
                            EntryScreens.showErrorText(str, composer2, 0);
                            // While isBusy() is true, the button reads as saving and its sixth
                            // argument, computed below as !isBusy(), is false.
                            String submitLabel = MediaUiUtils.stringResource(setPasswordViewModel.isBusy() ? R.string.pkga_saving : R.string.pkga_set_password, composer2);
                            // The submit modifier adds the "a-submit" string through l2.l0_2.v on
                            // top of b0.p1_2.b(companion, 1.0f), the same base the other buttons
                            // use.
                            k1.o_2 submitModifier = l2.l0_2.v(b0.p1_2.b(companion, 1.0f), "a-submit");
                            boolean z = !setPasswordViewModel.isBusy();
                            boolean stale4 = composer2.h(setPasswordViewModel);
                            Object cached4 = composer2.P();
                            if (stale4 || cached4 == emptyKey) {
                                cached4 = new ActionDispatcher(0, setPasswordViewModel, SetPasswordViewModel.class, "submit", "submit()V", 0, 25);
                                composer2.l0(cached4);
                            }
                            MediaUiUtils.TvTextButton(submitLabel, submitModifier, true, null, null, z, (o9.a_2) ((u9.e_2) cached4), composer2, 432, 24);
                            String backLabel = MediaUiUtils.stringResource(R.string.dorvonor_entry_back_to_sign_in, composer2);
                            k1.o_2 backModifier = b0.p1_2.b(companion, 1.0f);
                            // Back-to-sign-in is keyed on accountViewModel rather than
                            // setPasswordViewModel, and uses SessionAction code 13.
                            boolean stale5 = composer2.h(accountViewModel);
                            Object cached5 = composer2.P();
                            if (stale5 || cached5 == emptyKey) {
                                cached5 = new SessionAction(accountViewModel, 13);
                                composer2.l0(cached5);
                            }
                            MediaUiUtils.TvTextButton(backLabel, backModifier, false, null, null, false, (o9.a_2) cached5, composer2, 48, 60);
                            // Closes the a0 opened at the start of this form; every branch, the
                            // default included, keeps one p(false) for each a0 call.
                            composer2.p(false);
                            break;
                        case 1:
                            // password changed, offer sign-in
                            composer2.a0(956608977);
                            EntryScreens.showText(MediaUiUtils.stringResource(R.string.pkga_password_changed, composer2), composer2, 0);
                            EntryScreens.showActionText(MediaUiUtils.stringResource(R.string.pkga_password_changed_note, composer2), false, null, composer2, 0, 6);
                            String signInLabel = MediaUiUtils.stringResource(R.string.pkga_sign_in, composer2);
                            k1.o_2 signInModifier = b0.p1_2.b(companion, 1.0f);
                            boolean stale6 = composer2.h(accountViewModel);
                            Object cached6 = composer2.P();
                            if (stale6 || cached6 == emptyKey) {
                                // The sign-in button shown after a successful change uses
                                // SessionAction code 10 and gets focusFallback as its fifth
                                // argument.
                                cached6 = new SessionAction(accountViewModel, 10);
                                composer2.l0(cached6);
                            }
                            MediaUiUtils.TvTextButton(signInLabel, signInModifier, true, null, focusFallback, false, (o9.a_2) cached6, composer2, 25008, 40);
                            composer2.p(false);
                            break;
                        case 2:
                            // reset link expired
                            composer2.a0(956982186);
                            EntryScreens.showText(MediaUiUtils.stringResource(R.string.pkga_reset_expired_title, composer2), composer2, 0);
                            // The expired form shows the same optional message as the entry form,
                            // using the same null-or-messageText pattern.
                            Msg msg2 = setPasswordViewModel.getMessage();
                            if (msg2 == null) {
                                composer2.a0(957087368);
                            } else {
                                composer2.a0(957087369);
                                str = IntRangeUtils.messageText(msg2, composer2);
                            }
                            composer2.p(false);
                            EntryScreens.showErrorText(str, composer2, 0);
                            String linkLabel = MediaUiUtils.stringResource(R.string.pkga_reset_new_link, composer2);
                            k1.o_2 linkModifier = b0.p1_2.b(companion, 1.0f);
                            boolean stale7 = composer2.h(accountViewModel);
                            Object cached7 = composer2.P();
                            if (stale7 || cached7 == emptyKey) {
                                // The new-link button uses code 11 and this form's back button
                                // uses code 12, unlike the 13 used by the entry form's back
                                // button.
                                cached7 = new SessionAction(accountViewModel, 11);
                                composer2.l0(cached7);
                            }
                            MediaUiUtils.TvTextButton(linkLabel, linkModifier, true, null, focusFallback, false, (o9.a_2) cached7, composer2, 25008, 40);
                            String backLabel2 = MediaUiUtils.stringResource(R.string.dorvonor_entry_back_to_sign_in, composer2);
                            k1.o_2 backModifier2 = b0.p1_2.b(companion, 1.0f);
                            boolean stale8 = composer2.h(accountViewModel);
                            Object cached8 = composer2.P();
                            if (stale8 || cached8 == emptyKey) {
                                cached8 = new SessionAction(accountViewModel, 12);
                                composer2.l0(cached8);
                            }
                            MediaUiUtils.TvTextButton(backLabel2, backModifier2, false, null, null, false, (o9.a_2) cached8, composer2, 48, 60);
                            composer2.p(false);
                            break;
                        default:
                            // The a0 call is still matched by p(false) before
                            // NoWhenBranchMatchedException is thrown.
                            composer2.a0(-1077520585);
                            composer2.p(false);
                            throw new NoWhenBranchMatchedException();
                    }
                } else {
                    // Reached when S returns false; V is called in place of the whole form.
                    composer2.V();
                }
                return unit;
        }
    }
}
