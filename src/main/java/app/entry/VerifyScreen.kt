package app.entry

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import app.account.VerifyCodeViewModel
import app.fields.FieldRow
import app.messages.localized
import app.theme.LocalAppColors
import app.ui.AppButton as Cta
import tv.dorvonor.tv.R
import java.text.DateFormat
import java.util.Date

/** The verify-code panel (`a-verify`): the emailed code, the tries left and the code's expiry time. */
@Composable fun VerifyScreen(viewModel: VerifyCodeViewModel, codeFocusStyle: FocusRequester?) {
    showCard("a-verify") {
        showText(stringResource(R.string.dorvonor_entry_check_email))
        FieldRow(stringResource(R.string.dorvonor_entry_code), viewModel.code.value, { viewModel.setCode(it) }, false, true, codeFocusStyle, viewModel::submit)
        val verification = viewModel.verification.value
        // attemptsLeft both selects the plural form and fills its number.
        val tries = pluralStringResource(R.plurals.pkga_code_tries, verification.attemptsLeft, verification.attemptsLeft)
        // The expiry time is only appended for a real timestamp.
        val triesUntil = verification.codeExpiresAt.takeIf { it > 1L }?.let { tries + " " + stringResource(R.string.dorvonor_entry_code_until, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it))) }
        showActionText(triesUntil ?: tries, true)
        showErrorText(viewModel.message()?.let { localized(it) })
        // Notes (a new code sent) use the hint colour, so they read differently from errors shown
        // through ErrorText.
        viewModel.codeError.value?.let { showActionText(localized(it), color = LocalAppColors.current.secondaryText) }
        Cta(text = stringResource(if (viewModel.isBusy()) R.string.dorvonor_entry_checking else R.string.dorvonor_entry_confirm), modifier = Modifier.fillMaxWidth().testTag("a-submit"), primary = true, enabled = !viewModel.isBusy(), onClick = viewModel::submit)
        // Resend a code / restart with another email; both are disabled while busy.
        Cta(text = stringResource(R.string.dorvonor_entry_send_code), modifier = Modifier.fillMaxWidth(), enabled = !viewModel.isBusy(), onClick = viewModel::resend)
        Cta(text = stringResource(R.string.dorvonor_entry_use_different), modifier = Modifier.fillMaxWidth(), enabled = !viewModel.isBusy(), onClick = viewModel::other)
    }
}
