package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.account.BillFailure
import app.account.ErrorMessages2
import app.account.TextParts
import app.pairing.QrCode
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.tv.R

/** [text] resolved against the app's resources. */
@Composable
fun stringOf(text: TextParts): String = ErrorMessages2.resolveMessage(text, LocalContext.current.resources)

/** The request behind a failure and what it answered, small, under the failure's message. */
@Composable
fun ErrorDetails(failure: BillFailure) {
    val err = failure.err
    val answer = if (err is ApiError) "${err.status} ${err.code}" else err.javaClass.simpleName
    AppText("${failure.route} · $answer", textStyle(12, color = LocalAppColors.current.muted))
}

/** Moves focus to [focusRequester] each time [key] changes to a value other than null. */
@Composable
fun RequestFocus(focusRequester: FocusRequester, key: Any?) {
    LaunchedEffect(key) {
        if (key != null) runCatching { focusRequester.requestFocus() }
    }
}

/** Moves focus to [focusRequester] each time [condition] turns true. */
@Composable
fun RequestFocusWhen(focusRequester: FocusRequester, condition: Boolean) = RequestFocus(focusRequester, condition.takeIf { it })

/**
 * The page to finish on a phone: [title], [hint], the QR of [url] (test tag "checkout-qr") with the
 * address under it, [subtitle] when there is one, and a Done button ([onDone]).
 */
@Composable
fun ScanOverlay(title: String, hint: String, url: String, subtitle: String?, onDone: () -> Unit) {
    val colors = LocalAppColors.current
    val focusRequester = remember { FocusRequester() }
    Box(Modifier.fillMaxSize().background(colors.background.copy(alpha = 0.96f)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(scaledDp(820)).background(colors.card, RoundedCornerShape(scaledDp(24))).padding(scaledDp(40)),
            verticalArrangement = Arrangement.spacedBy(scaledDp(16)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText(title, textStyle(32, FontWeight.Bold, lineHeight = 40), textAlign = TextAlign.Center)
            AppText(hint, textStyle(20, color = colors.secondaryText, lineHeight = 28), textAlign = TextAlign.Center)
            QrCode(url, scaledDp(400), Modifier.testTag("checkout-qr"), url)
            AppText(url.removePrefix("https://"), textStyle(18, color = colors.muted, lineHeight = 24), maxLines = 3)
            if (subtitle != null) {
                AppText(subtitle, textStyle(20, lineHeight = 28), Modifier.testTag("checkout-status"), textAlign = TextAlign.Center)
            }
            AppButton(stringResource(R.string.e_tv_done), Modifier.width(scaledDp(240)), height = 64f, focusRequester = focusRequester, onClick = onDone)
        }
    }
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
}
