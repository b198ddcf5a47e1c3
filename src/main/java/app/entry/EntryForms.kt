/*
 * Draws the three account-entry cards: sign-in, forgot password and choosing a new password. Each
 * card reads its view model's field values, busy flag and message while it is composed. Sign-in
 * and forgot write typed input straight back to the view model, and the new-password card writes
 * it through PasswordResetCallback. Submits go to the view model or to ActionDispatcher codes.
 * Leaving a card goes through SessionStates or SessionAction on the AccountViewModel entry. The
 * FocusRequester passed as trust is attached to one node in each stage.
 */
package app.entry

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.account.ErrorMessages
import app.account.ForgotPasswordViewModel
import app.account.FormStage
import app.account.PasswordResetCallback
import app.account.SetPasswordViewModel
import app.account.SignInField
import app.account.SignInViewModel
import app.entry2.EntryScreens.showTextInput
import app.messages.localized
import app.player.AccountViewModel
import app.player.InitialState
import app.player.SessionAction
import app.player.SessionStates
import app.screens.ActionDispatcher
import app.ui.AppButton
import tv.dorvonor.tv.R

/** The sign-in card of [showSignIn]: e-mail, password, the forgot-password link and account creation. */
@Composable
fun SignInForm(vm: SignInViewModel, trust: Map<SignInField, FocusRequester>, entry: AccountViewModel) {
    showCard("a-signin") {
        // A key missing from the trust map gives a null requester, so that field gets no focus
        // target.
        showTextInput(stringResource(R.string.dorvonor_entry_email_label), vm.email.value, { vm.email.value = it },
            focusRequester = trust[SignInField.EMAIL])
        // The keyboard's done action calls the same vm::submit as the primary button, so both
        // paths submit the same e-mail and password.
        showTextInput(stringResource(R.string.dorvonor_entry_password_label), vm.password.value, { vm.password.value = it },
            isPassword = true, focusRequester = trust[SignInField.PASSWORD], onDone = vm::submit)
        showErrorText(vm.message()?.let { localized(it) })
        // While vm.isBusy() is true, the label switches to the signing-in text and the button is
        // disabled, so it cannot start a second submit.
        AppButton(stringResource(if (vm.isBusy()) R.string.dorvonor_entry_signing_in else R.string.dorvonor_entry_sign_in),
            Modifier.fillMaxWidth(), primary = true, enabled = !vm.isBusy(), onClick = vm::submit)
        // Sets entry's session state to InitialState through SessionStates rather than calling the
        // sign-in view model.
        AppButton(stringResource(R.string.dorvonor_entry_forgot_link), Modifier.fillMaxWidth(),
            onClick = { SessionStates.setStateValue(entry, InitialState) })
        showCreateAccountButton(entry)
    }
}

/** The forgot-password card: the e-mail to send a reset link to, then where it went. */
@Composable
fun ForgotPasswordForm(vm: ForgotPasswordViewModel, trust: FocusRequester, entry: AccountViewModel) {
    showCard("a-forgot") {
        // sentTo stays null until a reset link has gone out. Null shows the input stage; any
        // address shows the confirmation with the address the link went to.
        val sent = vm.sentTo.value
        if (sent == null) {
            // Done on the keyboard and the reset button dispatch different ActionDispatcher codes
            // (22 and 23) on vm, each cast to a plain callback.
            showTextInput(stringResource(R.string.dorvonor_entry_email_label), vm.email.value, { vm.email.value = it },
                focusRequester = trust, onDone = ActionDispatcher(vm, 22) as () -> Unit)
            showErrorText(vm.message()?.let { localized(it) })
            AppButton(stringResource(R.string.dorvonor_entry_reset_your_password), Modifier.fillMaxWidth(), primary = true,
                enabled = !vm.isBusy(), onClick = ActionDispatcher(vm, 23) as () -> Unit)
        } else {
            showText(stringResource(R.string.dorvonor_entry_check_email))
            showActionText(sent)
        }
        // trust goes to this button only once the link is sent, because before that it sits on the
        // e-mail field, which is then no longer drawn.
        AppButton(stringResource(R.string.dorvonor_entry_back_to_sign_in), Modifier.fillMaxWidth(),
            focusRequester = if (sent == null) null else trust, onClick = { SessionStates.clearSession(entry) })
    }
}

/** The new-password card ("a-reset") for the stage the reset has reached (as ResetScreenLambda draws it). */
@Composable
fun SetPasswordForm(vm: SetPasswordViewModel, trust: FocusRequester, entry: AccountViewModel) {
    showCard("a-reset") {
        // Each stage attaches trust to one node: the new-password field in FORM, the sign-in
        // button in DONE and the new-link button in EXPIRED.
        when (vm.stage.value) {
            FormStage.FORM -> {
                showText(stringResource(R.string.pkga_choose_new_password))
                // Typed input goes through PasswordResetCallback, code 2 for the new password and
                // code 3 for the confirmation, rather than writing vm.password directly.
                showTextInput(stringResource(R.string.pkga_new_password), vm.password.value, { PasswordResetCallback(vm, 2)(it) },
                    isPassword = true, focusRequester = trust)
                // The rules are drawn against the current password value on each composition, so
                // they follow the typing.
                showPasswordRules(vm.password.value, vm.rule)
                showTextInput(stringResource(R.string.dorvonor_entry_confirm_password), vm.confirmation.value,
                    { PasswordResetCallback(vm, 3)(it) }, isPassword = true, onDone = ActionDispatcher(vm, 24) as () -> Unit)
                // The differ message appears whenever ErrorMessages.hasInputChanged returns true
                // for the two values, apart from any vm.message shown below.
                if (ErrorMessages.hasInputChanged(vm.password.value, vm.confirmation.value)) {
                    showErrorText(stringResource(R.string.dorvonor_entry_passwords_differ))
                }
                showErrorText(vm.message()?.let { localized(it) })
                // Disabled and relabelled with the saving text while busy; the a-submit tag lets
                // UI tests find it.
                AppButton(stringResource(if (vm.isBusy()) R.string.pkga_saving else R.string.pkga_set_password),
                    Modifier.fillMaxWidth().testTag("a-submit"), primary = true, enabled = !vm.isBusy(), onClick = ActionDispatcher(vm, 25) as () -> Unit)
                // Back, sign-in, new link and the second back each invoke SessionAction on entry
                // with their own code (13, 10, 11 and 12).
                AppButton(stringResource(R.string.dorvonor_entry_back_to_sign_in), Modifier.fillMaxWidth(),
                    onClick = { SessionAction(entry, 13)() })
            }
            FormStage.DONE -> {
                showText(stringResource(R.string.pkga_password_changed))
                showActionText(stringResource(R.string.pkga_password_changed_note))
                AppButton(stringResource(R.string.pkga_sign_in), Modifier.fillMaxWidth(), primary = true, focusRequester = trust,
                    onClick = { SessionAction(entry, 10)() })
            }
            FormStage.EXPIRED -> {
                showText(stringResource(R.string.pkga_reset_expired_title))
                showErrorText(vm.message()?.let { localized(it) })
                AppButton(stringResource(R.string.pkga_reset_new_link), Modifier.fillMaxWidth(), primary = true, focusRequester = trust,
                    onClick = { SessionAction(entry, 11)() })
                AppButton(stringResource(R.string.dorvonor_entry_back_to_sign_in), Modifier.fillMaxWidth(),
                    onClick = { SessionAction(entry, 12)() })
            }
        }
    }
}
