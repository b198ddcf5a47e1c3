/*
 * Draws the sign-up card and keeps the view model's state in step with what is shown. SignupScreen
 * puts SignupContent inside a card tagged "a-signup". SignupContent reads the email, handle,
 * invite, password and consent state from the SignUpViewModel and sends each edit back through
 * that view model's setters. It works out the handle's availability from the typed text, its
 * normalised form and the last check result, then turns that into a coloured note. Submitting goes
 * to the view model, and the back button clears the session through the AccountViewModel.
 */
package app.entry

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.account.Available as AvailableState
import app.account.HandleBadFormat
import app.account.HandleChecking
import app.account.HandleEmpty
import app.account.SignUpErrorKind
import app.account.SignUpViewModel
import app.account.UnavailableHandle
import app.account.ErrorMessages.hasInputChanged
import app.fields.FieldRow
import app.player.AccountViewModel
import app.messages.localized
import app.player.SessionStates
import app.theme.ErrorRed
import app.theme.SuccessColor
import app.theme.textStyle as entryTextStyle
import app.ui.AppButton as Cta
import app.ui.AppText as StyledText
import tv.dorvonor.core.net.normaliseHandle
import tv.dorvonor.tv.R

/** The sign-up panel (`a-signup`). */
@Composable fun SignupScreen(viewModel: SignUpViewModel, focusStyles: Map<SignUpErrorKind, FocusRequester>, routes: AccountViewModel) {
    // The "a-signup" string is the card's tag. All the fields below sit inside it.
    showCard("a-signup") {
        SignupContent(viewModel, focusStyles, routes)
    }
}

/** The sign-up fields: email, handle with its availability note, the optional invite code,
 * the password twice and the marketing consent. */
@Composable
private fun SignupContent(viewModel: SignUpViewModel, focusStyles: Map<SignUpErrorKind, FocusRequester>, routes: AccountViewModel) {
    // Delegated reads make the panel redraw whenever the confirmation value changes.
    val confirm by viewModel.confirmation
    showText(stringResource(R.string.pkga_signup_aria))
    // getValue throws if a kind is missing, so the focus map must hold EMAIL, HANDLE, PASSWORD and
    // REPEAT, plus INVITE whenever the invite field is shown.
    FieldRow(label = stringResource(R.string.dorvonor_entry_email_label), value = viewModel.email.value, onValueChange = { viewModel.setEmail(it) }, style = focusStyles.getValue(SignUpErrorKind.EMAIL))
    FieldRow(label = stringResource(R.string.dorvonor_entry_handle), value = viewModel.handle.value, onValueChange = viewModel::typeHandle, style = focusStyles.getValue(SignUpErrorKind.HANDLE))
    // Only a check answered for the current normalised handle counts; anything else is still checking.
    val typed = viewModel.handle.value
    val normalised = normaliseHandle(viewModel.handle.value)
    val lastCheck = viewModel.handleCheck.value
    // Blank text shows the hint. A null from normaliseHandle means the format is bad. After that,
    // the result depends on the last check.
    val availability = when {
        typed.isBlank() -> HandleEmpty
        normalised == null -> HandleBadFormat
        else -> {
            // handleCheck pairs a handle with its result. If the check was for ("x", result) but
            // the user has since typed text that normalises to "y", the result is dropped and the
            // note shows HandleChecking.
            val check = lastCheck?.takeIf { it.first == normalised }?.second
            when {
                check == null -> HandleChecking
                check.available -> AvailableState(normalised)
                else -> {
                    // When a check fails, the code "bad-format" shows the format rule. The codes
                    // "held" and "reserved" are kept as they are, and any other code, null
                    // included, becomes "taken".
                    val code = check.code
                    when {
                        code == "bad-format" -> HandleBadFormat
                        code != null && (code == "held" || code == "reserved") -> UnavailableHandle(normalised, code)
                        else -> UnavailableHandle(normalised, "taken")
                    }
                }
            }
        }
    }
    // Each availability state gives one note string and one colour. Only the available and
    // unavailable states put the handle into the text.
    val (handleNote, handleNoteColor) = when (availability) {
        HandleEmpty -> stringResource(R.string.dorvonor_entry_handle_hint) to Color(0xA8FFFFFF)
        HandleBadFormat -> stringResource(R.string.dorvonor_entry_handle_rule) to ErrorRed
        HandleChecking -> stringResource(R.string.dorvonor_entry_handle_checking) to Color(0xA8FFFFFF)
        is AvailableState -> stringResource(R.string.dorvonor_entry_handle_available, availability.handle) to SuccessColor
        is UnavailableHandle -> stringResource(if (availability.code == "held") R.string.dorvonor_entry_handle_held else if (availability.code == "reserved") R.string.dorvonor_entry_handle_reserved else R.string.dorvonor_entry_handle_taken, "@" + availability.handle) to ErrorRed
    }
    StyledText(handleNote, entryTextStyle(size = 18, color = handleNoteColor, lineHeight = 24))
    // The invite field appears only when showInvite is true, so INVITE's focus requester is looked
    // up only then.
    if (viewModel.showInvite) FieldRow(label = stringResource(R.string.pkga_invite_label), value = viewModel.invite.value, onValueChange = { viewModel.setInvite(it) }, style = focusStyles.getValue(SignUpErrorKind.INVITE))
    FieldRow(label = stringResource(R.string.dorvonor_entry_password_label), value = viewModel.password(), onValueChange = { viewModel.setPassword(it) }, isPassword = true, style = focusStyles.getValue(SignUpErrorKind.PASSWORD))
    showPasswordRules(viewModel.password(), viewModel.rule)
    FieldRow(label = stringResource(R.string.dorvonor_entry_confirm_password), value = confirm, onValueChange = { viewModel.setConfirm(it) }, isPassword = true, style = focusStyles.getValue(SignUpErrorKind.REPEAT))
    // The mismatch message depends only on hasInputChanged applied to the password and its
    // confirmation.
    if (hasInputChanged(viewModel.password(), confirm)) showErrorText(stringResource(R.string.dorvonor_entry_passwords_differ))
    val marketing by viewModel.acceptedTerms
    showConsentRow(checked = marketing, label = stringResource(R.string.dorvonor_entry_marketing), onCheckedChange = { viewModel.setMarketing(it) })
    // While isBusy() is true, the button shows the creating label and cannot be pressed.
    Cta(text = stringResource(if (viewModel.isBusy()) R.string.dorvonor_entry_register_creating else R.string.dorvonor_entry_register_submit), modifier = Modifier.fillMaxWidth().testTag("a-submit"), primary = true, enabled = !viewModel.isBusy(), onClick = viewModel::submit)
    showErrorText(viewModel.message()?.let { localized(it) })
    // "Back to sign-in?"
    Cta(text = stringResource(R.string.dorvonor_entry_back_to_sign_in_q), modifier = Modifier.fillMaxWidth(), onClick = { SessionStates.clearSession(routes) })
}
