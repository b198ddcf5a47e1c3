/*
 * Draws the TV pairing screen: a header panel around a card with the QR image, the link to type,
 * the code and its countdown, and buttons for a new code or password sign-in. pollPairing passes
 * the same attempt, code and deadline states the card uses on to a PollingJob along with the
 * session and clock. The card only reads code and deadline and only writes attempt, so a new code
 * is asked for by changing attempt. QrCode turns any string into a grid of black squares on a
 * white canvas, encoding it again only when the string changes.
 */
package app.pairing

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.account.Approved
import app.account.DevicePairingPoller
import app.account.FailedPairingState
import app.account.PairingState
import app.account.ShowingState
import app.entry.PollingJob
import app.entry2.EntryScreens
import app.player.AccountViewModel
import app.player.SessionAction
import app.theme.ErrorRed
import app.theme.LocalAppColors
import app.theme.SuccessColor
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppButton
import app.ui.AppText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import tv.dorvonor.tv.R

/** The pairing panel: [title] and [subtitle] beside the code card [content]. */
@Composable
fun QrPanel(title: String, subtitle: String, content: @Composable () -> Unit) =
    EntryScreens.showHeaderWithHint(title, subtitle, content)

/** Runs the pairing poller for this [attempt], showing its state in [code]; an approved session goes to [viewModel]. */
internal suspend fun pollPairing(
    session: DevicePairingPoller,
    clock: () -> Long,
    attempt: MutableState<Int>,
    code: MutableState<PairingState?>,
    deadline: MutableLongState,
    viewModel: AccountViewModel,
) = PollingJob(session, clock, attempt, code, deadline, viewModel).run()

/**
 * The code card ("a-pair"): the QR of the complete link, the link to type, the code and its
 * countdown while a code is shown; "New code" starts another attempt, "Sign in with a password"
 * leaves pairing.
 */
@Composable
fun PairingContent(
    focusRequester: FocusRequester,
    viewModel: AccountViewModel,
    code: MutableState<PairingState?>,
    deadline: MutableLongState,
    attempt: MutableState<Int>,
) {
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxWidth().testTag("a-pair"),
        verticalArrangement = Arrangement.spacedBy(scaledDp(20)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Anything other than a shown code, approval or failure shows the generating text, and
        // that includes a null state before the first code arrives.
        when (val value = code.value) {
            is ShowingState -> {
                QrCode(value.completeUri, scaledDp(360))
                AppText(stringResource(R.string.pkga_qr_manual, value.uri.removePrefix("https://")),
                    textStyle(22, color = colors.secondaryText, lineHeight = 30))
                AppText(value.code, textStyle(56, FontWeight.Bold, lineHeight = 64))
                // Seconds left, never negative: 95 s shows as 1:35.
                val secondsLeft = maxOf(0L, (value.expiresAt - deadline.longValue) / 1000)
                Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(24)), verticalAlignment = Alignment.CenterVertically) {
                    // Minutes, then seconds padded to two digits: 5 seconds left shows as 0:05 and
                    // 600 as 10:00.
                    AppText(stringResource(R.string.pkga_qr_expires, String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60)),
                        textStyle(22, color = colors.secondaryText, lineHeight = 30))
                    AppText(stringResource(R.string.pkga_qr_pending), textStyle(22, lineHeight = 30))
                }
            }
            is Approved -> AppText(stringResource(R.string.pkga_qr_approved), textStyle(26, color = SuccessColor, lineHeight = 34))
            // Matched as a single object by equality, not by type like the other states.
            FailedPairingState -> AppText(stringResource(R.string.pkga_qr_unavailable), textStyle(26, color = ErrorRed, lineHeight = 34))
            else -> AppText(stringResource(R.string.pkga_qr_generating), textStyle(26, lineHeight = 34))
        }
        // This is the only place in the card that changes attempt. The focusRequester lets the
        // screen give this button the first focus.
        AppButton(stringResource(R.string.pkga_qr_refresh), Modifier.width(scaledDp(420)), focusRequester = focusRequester,
            onClick = { attempt.value += 1 })
        // Leaving pairing goes through SessionAction on the view model; none of the card's own
        // states change here.
        AppButton(stringResource(R.string.pkga_qr_password), Modifier.width(scaledDp(420)),
            onClick = { SessionAction(viewModel, 5)() })
    }
}

/** [QrCode] [size] dp wide, as the room screen sizes its link's code. */
@Composable
fun QrCode(content: String, size: Int) = QrCode(content, size.dp)

/** [content] as a QR code, dark modules on white, [size] wide; [description] names it for accessibility. */
@Composable
fun QrCode(content: String, size: Dp, modifier: Modifier = Modifier, description: String? = null) {
    // Width and height of 0 make ZXing return the matrix at its natural module count, quiet zone
    // included. Empty content makes the encoder throw.
    val matrix = remember(content) { QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0) }
    // Without a description the canvas adds no accessibility label of its own.
    val named = if (description != null) modifier.semantics { contentDescription = description } else modifier
    // The white background and padding form a margin, so the canvas draws in the area left inside
    // the padding.
    Canvas(named.size(size).background(Color.White).padding(scaledDp(16))) {
        // Cells are square and sized from the width alone, which relies on the QR matrix being
        // square. For example, a 200 px area over a 29-module matrix gives cells of about 6.9 px.
        val cell = this.size.width / matrix.width
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Only set modules are painted; unset ones let the white background show through.
            if (matrix.get(x, y)) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell))
        }
    }
}
