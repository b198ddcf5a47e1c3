/*
 * Compose building blocks and prompts for the account entry flow: a scrolling card column, a
 * consent checkbox row, headline, error and secondary text, live password rules, and overlays for
 * sign-in, reset request, reset with token and email verification. Each prompt remembers its view
 * model with a composition-bound coroutine scope and hands it to the caller once through
 * onViewModel. Each prompt then wraps its form in the header-with-hint overlay. Focus moves
 * through FocusRequesters that LaunchedEffect re-requests when view-model state changes.
 * Registration mode and password limits come from noneSession read as Session.None?, with
 * DEFAULT_PASSWORD_RULE used when that is null.
 */
@file:JvmName("EntryScreens")

package app.entry

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import app.player.AccountViewModel
import app.actions.AccountRepository as Action
import app.icons.IconCatalog
import app.ui.AppButton
import app.ui.tvClickable as focusClickable
import app.media.ui.focusRing
import app.theme.textStyle
import app.account.ForgotPasswordViewModel
import app.account.PasswordCheck
import app.account.SetPasswordViewModel
import app.account.SignInField
import app.account.SignInViewModel
import app.account.VerifyCodeViewModel
import app.theme.ErrorRed as ErrorColor
import app.theme.LocalAppColors
import app.theme.SuccessColor
import app.theme.scaledDp
import tv.dorvonor.core.net.DEFAULT_PASSWORD_RULE
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.Session
import tv.dorvonor.tv.R
import app.ui.AppIcon
import app.ui.AppText
import app.entry2.EntryScreens.showHeaderWithHint as EntryOverlay

/**
 * Headline text at size 36, semi-bold, line height 44.
 */
@Composable
fun showText(text: String) {
    AppText(text, textStyle(36, FontWeight.SemiBold, lineHeight = 44))
}

/** Full-width scrolling column, capped in width, tagged for tests. */
@Composable
fun showCard(tag: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = scaledDp(880))
            .testTag(tag)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(scaledDp(20)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content()
    }
}

/**
 * Checkbox-style row whose checked value is owned by the caller.
 */
@Composable
fun showConsentRow(
    checked: Boolean,
    label: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Set from the focus callback given to focusClickable, so it tracks focus, not pointer hover;
    // it switches both the ring opacity (1 or 0) and the translucent background.
    var hovered by remember { mutableStateOf(false) }
    val colors = LocalAppColors.current

    // A click reports the inverse of checked and stores nothing, so the box changes only when the
    // caller passes the new value back. The semantics block exposes the on/off state alongside the
    // Checkbox role.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("a-consent")
            .focusRing(if (hovered) 1.0f else 0.0f, scaledDp(3), scaledDp(12), colors.focusRing)
            .clip(RoundedCornerShape(scaledDp(12)))
            .background(if (hovered) Color(0x1FFFFFFF) else Color.Transparent)
            .focusClickable(null, label, Role.Checkbox, { hovered = it.isFocused }, { onCheckedChange(!checked) })
            .semantics { toggleableState = ToggleableState(checked) }
            .padding(scaledDp(12)),
        horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Checkbox square: filled white with a dark check when ticked
        Box(
            modifier = Modifier
                .size(scaledDp(30))
                .clip(RoundedCornerShape(scaledDp(6)))
                .background(if (checked) Color.White else colors.field)
                .border(scaledDp(2), Color(0x66FFFFFF), RoundedCornerShape(scaledDp(6))),
            contentAlignment = Alignment.Center,
        ) {
            if (checked) {
                AppIcon(IconCatalog.checkIcon, scaledDp(22), Color(0xFF111111))
            }
        }
        // The weight gives the label the width left after the 30-unit box and 16-unit gap, so long
        // text wraps rather than pushing the box.
        AppText(label, textStyle(20, color = Color(0xD1FFFFFF), lineHeight = 28), Modifier.weight(1.0f))
    }
}

/**
 * "Create account" button; its label depends on whether the session allows
 * open registration or needs an invite.
 */
@Composable
fun showCreateAccountButton(entry: AccountViewModel) {
    // Only the exact value "open" selects the open-registration label; any other value, or a null
    // session, selects the invite label.
    val session = entry.noneSession.value as Session.None?
    val title = stringResource(
        if (session?.registration == "open") R.string.dorvonor_entry_create_open else R.string.pkga_create_invite,
    )
    AppButton(title, Modifier.fillMaxWidth(), onClick = { entry.onCreateAccount() })
}

/**
 * Nothing is emitted for null, so callers can pass an optional error straight through.
 */
@Composable
fun showErrorText(text: String?) {
    if (text == null) return
    AppText(text, textStyle(22, color = ErrorColor, lineHeight = 30))
}

/** Overlay for requesting a password reset for the account. */
@Composable
fun showResetPasswordPrompt(
    entry: AccountViewModel,
    account: Action,
    onViewModel: (ForgotPasswordViewModel) -> Unit = {},
) {
    // The view model is remembered without keys: it is built, and onViewModel called, only on
    // first composition of this prompt.
    val scope = rememberCoroutineScope()
    val vm = remember { ForgotPasswordViewModel(account, scope).also(onViewModel) }
    val trust = remember { FocusRequester() }

    // Focus is requested again each time the message value changes, so the form's target regains
    // focus after a submit result appears.
    LaunchedEffect(vm.message.value) { trust.requestFocus() }
    EntryOverlay(
        stringResource(R.string.dorvonor_entry_reset_your_password),
        stringResource(R.string.dorvonor_entry_forgot_body),
    ) {
        ForgotPasswordForm(vm, trust, entry)
    }
}

/** Secondary text line; [small] uses the compact size, [color] overrides the default tint. */
@Composable
@JvmName("showActionText")
fun showActionText(text: String, small: Boolean = false, color: Color? = null) {
    // Small gives size 18, line height 24 and alpha 0x9E; otherwise 22, 30 and 0xCC. A non-null
    // color replaces only the tint, never the size.
    AppText(
        text,
        textStyle(
            if (small) 18 else 22,
            color = color ?: Color(if (small) 0x9EFFFFFF else 0xCCFFFFFF),
            lineHeight = if (small) 24 else 30,
        ),
    )
}

/** Overlay for choosing a new password with a reset token in hand. */
@Composable
fun showResetPasswordWithToken(
    entry: AccountViewModel,
    account: Action,
    token: String,
    onViewModel: (SetPasswordViewModel) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val session = entry.noneSession.value as Session.None?
    val passwordRule = session?.passwordRule ?: DEFAULT_PASSWORD_RULE
    // Keyed on token: a different token builds a new view model and calls onViewModel again. The
    // password rule is captured at build time, so a later session rule reaches the form only with
    // a new token.
    val vm = remember(token) { SetPasswordViewModel(account, token, passwordRule, scope).also(onViewModel) }
    val trust = remember { FocusRequester() }

    // Focus is re-requested whenever the view model's stage changes.
    LaunchedEffect(vm.stage.value) { trust.requestFocus() }
    EntryOverlay(
        stringResource(R.string.dorvonor_entry_reset_your_password),
        stringResource(R.string.dorvonor_entry_signin_hint),
    ) {
        SetPasswordForm(vm, trust, entry)
    }
}

/**
 * Live password rules: the minimum length, plus a too-long line when the
 * password's UTF-8 size exceeds [PasswordRule.maxBytes]. Each line shows a
 * checkmark once met, otherwise a dot.
 */
@Composable
fun showPasswordRules(password: String, rule: PasswordRule) {
    // The upper limit is counted in UTF-8 bytes, while the minimum uses String.length (UTF-16
    // units). For example, four "é" characters count as length 4 but 8 bytes.
    val bytes = password.toByteArray(Charsets.UTF_8).size

    val checks = buildList {
        add(PasswordCheck("length", password.length >= rule.minLength))

        // The too-long line appears only once the limit is passed and is always unmet, so it shows
        // a dot and the grey tint.
        if (bytes > rule.maxBytes) add(PasswordCheck("max", false))
    }

    checks.forEach { check ->
        val label = when (check.id) {
            "length" -> pluralStringResource(
                id = R.plurals.dorvonor_entry_rule_min,
                count = rule.minLength,
                rule.minLength.toString(),
            )

            else -> stringResource(R.string.dorvonor_entry_rule_too_long, rule.maxBytes.toString())
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(scaledDp(12)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A met rule shows a green check; an unmet one shows a 10-unit grey dot centred in a
            // 22-unit box, so labels stay aligned either way.
            if (check.passed) {
                AppIcon(IconCatalog.checkIcon, scaledDp(22), SuccessColor)
            } else {
                Box(Modifier.size(scaledDp(22)), contentAlignment = Alignment.Center) {
                    Box(
                        Modifier
                            .size(scaledDp(10))
                            .clip(RoundedCornerShape(scaledDp(5)))
                            .background(Color(0x73FFFFFF)),
                    )
                }
            }
            AppText(
                label,
                textStyle(20, color = if (check.passed) SuccessColor else Color(0xB8FFFFFF), lineHeight = 26),
            )
        }
    }
}

@Composable
fun showSignIn(
    entry: AccountViewModel,
    account: Action,
    onViewModel: (SignInViewModel) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val session = entry.noneSession.value as Session.None?
    val vm = remember {
        val passwordRule = session?.passwordRule ?: DEFAULT_PASSWORD_RULE
        // Without open registration, sign-in only accepts invited accounts
        val inviteOnly = session?.registration != "open"
        SignInViewModel(account, passwordRule, inviteOnly, scope, entry::onSignedIn).also(onViewModel)
    }
    // One FocusRequester per SignInField entry. associateWith keeps enum order, so the first value
    // below belongs to the first declared field.
    val trust = remember { SignInField.entries.associateWith { FocusRequester() } }

    LaunchedEffect(Unit) { trust.values.first().requestFocus() }
    // Relaunches when focusedField or the message holder changes. A field missing from the map
    // makes the lookup return null and nothing is focused.
    LaunchedEffect(vm.focusedField.value, vm.message) {
        trust[vm.focusedField.value]?.requestFocus()
    }
    EntryOverlay(
        stringResource(R.string.dorvonor_entry_signin_title),
        stringResource(R.string.dorvonor_entry_signin_hint),
    ) {
        SignInForm(vm, trust, entry)
    }
}

@Composable
fun showEmailVerification(
    entry: AccountViewModel,
    account: Action,
    s: Session.Verifying,
    onViewModel: (VerifyCodeViewModel) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // Keyed on the account id: a new Session.Verifying for the same account keeps the existing
    // view model, while a different account builds a new one.
    val vm = remember(s.account.id) {
        VerifyCodeViewModel(account, s, scope, entry::onVerified).also(onViewModel)
    }
    val trust = remember { FocusRequester() }

    // Focus is requested once, when the prompt first enters composition.
    LaunchedEffect(Unit) { trust.requestFocus() }
    EntryOverlay(
        stringResource(R.string.dorvonor_entry_confirm_email),
        stringResource(tv.dorvonor.core.R.string.dorvonor_code_sent, s.account.email),
    ) {
        VerifyScreen(vm, trust)
    }
}
