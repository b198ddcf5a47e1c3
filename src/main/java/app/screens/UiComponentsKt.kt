/*
 * Compose building blocks for focus-driven screens: pill action buttons, carded sections with a
 * heading, secondary text, thin dividers, switch rows, and an error block that turns a LoadFailure
 * into a localized message plus a monospace diagnostic line. Buttons and switch rows each keep
 * their own focused flag in remembered state, which tvClickable's focus callback sets, and that
 * flag drives background, text color and the focus outline. Sizes go through scaledDp, and colors
 * come from LocalAppColors or a few fixed colors shared as top-level vals. errorDetails calls
 * resolveText and appVersion, which read resources and package info from composition locals.
 */
@file:JvmName("UiComponentsKt")

package app.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.theme.textStyle
import app.media.ui.focusRing as focusOutline
import app.ui.tvClickable
import app.account.LoadFailure
import app.account.Words
import app.theme.ErrorRed
import app.theme.LocalAppColors
import app.theme.scaledDp
import tv.dorvonor.tv.R
import app.ui.AppText

/**
 * Pill-shaped button whose look depends on focus, selection and style together; label, not text,
 * is what goes to tvClickable, so callers can give a spoken label that differs from the visible
 * text.
 */
@Composable
internal fun actionButton(
    text: String,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.PLAIN,
    selected: Boolean = false,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    label: String = text,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    var focused by remember { mutableStateOf(false) }
    // Order sets priority: a button that is both focused and selected is White, and style only
    // matters when it is neither.
    val background = when {
        focused -> Color.White
        selected -> SelectedColor
        style == ButtonStyle.PRIMARY -> colors.primary
        else -> colors.surface
    }
    // Focused or selected buttons sit on a light background, so their text switches to the dark
    // DisabledColor; otherwise DANGER text is red and the rest is white.
    val contentColor = if (!focused && !selected) {
        if (style == ButtonStyle.DANGER) ErrorRed else Color.White
    } else {
        DisabledColor
    }
    val shape = CircleShape

    // clip comes before background and border so both follow the circle shape; when disabled, the
    // click handler passed on is null and graphicsLayer fades the whole row, text included, to
    // half alpha.
    Row(
        modifier = modifier
            .heightIn(min = scaledDp(56))
            .focusOutline(if (focused) 1f else 0f, scaledDp(3), scaledDp(28), colors.focusRing)
            .clip(shape)
            .background(background)
            .border(
                scaledDp(1),
                if (style == ButtonStyle.DANGER && !focused) Color(0x80FF8A80) else Color(0x1AFFFFFF),
                shape,
            )
            .semantics { this.selected = selected }
            .tvClickable(
                focusRequester,
                label,
                onFocusChange = { focused = it.isFocused },
                onClick = if (enabled) onClick else null,
            )
            .graphicsLayer { alpha = if (enabled) 1f else 0.5f }
            .padding(horizontal = scaledDp(24)),
        horizontalArrangement = Arrangement.spacedBy(scaledDp(12), Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = text,
            style = textStyle(20, FontWeight.SemiBold, contentColor, 26),
            maxLines = 1,
        )
    }
}

/**
 * Rounded card that shows a heading and then the caller's content, spaced 14 apart; the test tag
 * is built from section as given, so a null section yields "d-section:null".
 */
@Composable
internal fun sectionHeader(
    title: String,
    section: String?,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(scaledDp(16))
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("d-section:$section")
            .clip(shape)
            .background(LocalAppColors.current.card)
            .border(scaledDp(1), Color(0x14FFFFFF), shape)
            .padding(scaledDp(24)),
        verticalArrangement = Arrangement.spacedBy(scaledDp(14)),
    ) {
        // Marked as a heading so accessibility services can move between sections by heading.
        AppText(
            text = title,
            style = textStyle(28, FontWeight.Bold, lineHeight = 34),
            modifier = Modifier.semantics { heading() },
        )
        content()
    }
}

/**
 * Single 18-size paragraph, in the secondary grey unless a color is passed.
 */
@Composable
@JvmName("styledText")
internal fun styledText(
    text: String,
    color: Color = SecondaryTextColor,
) {
    AppText(
        text = text,
        style = textStyle(18, color = color, lineHeight = 26),
    )
}

@Composable
internal fun verticalSpacer() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(scaledDp(1), scaledDp(1))
            .background(Color(0x12FFFFFF)),
    )
}

/**
 * Title of up to 2 lines, with a subtitle of up to 3 lines below it; a null or empty subtitle adds
 * nothing.
 */
@Composable
internal fun titleBlock(
    title: String,
    subtitle: String?,
    modifier: Modifier,
) {
    Column(modifier = modifier) {
        AppText(
            text = title,
            style = textStyle(22, FontWeight.Medium, lineHeight = 30),
            maxLines = 2,
        )
        if (!subtitle.isNullOrEmpty()) {
            AppText(
                text = subtitle,
                style = textStyle(18, color = SecondaryTextColor, lineHeight = 24),
                maxLines = 3,
            )
        }
    }
}

/**
 * Whole row acts as one switch for accessibility, with the title as its label and "on" or "off" as
 * its state; readOnly changes only the track color, while enabled alone decides whether a click
 * reaches onChange.
 */
@Composable
internal fun toggleRow(
    title: String,
    subtitle: String?,
    selected: Boolean,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    onChange: () -> Unit,
) {
    val colors = LocalAppColors.current
    var focused by remember { mutableStateOf(false) }
    val stateText = if (selected) "on" else "off"
    val shape = RoundedCornerShape(scaledDp(14))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = scaledDp(72))
            .focusOutline(if (focused) 1f else 0f, scaledDp(3), scaledDp(14), colors.focusRing)
            .clip(shape)
            .background(if (focused) Color(0x14FFFFFF) else Color.Transparent)
            .semantics { stateDescription = stateText }
            .tvClickable(
                null,
                title,
                Role.Switch,
                onFocusChange = { focused = it.isFocused },
                onClick = if (enabled) onChange else null,
            )
            .graphicsLayer { alpha = if (enabled) 1f else 0.5f }
            .padding(horizontal = scaledDp(12), vertical = scaledDp(8)),
        horizontalArrangement = Arrangement.spacedBy(scaledDp(20)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the text all width left over, which pushes the switch track to the row's
        // end.
        titleBlock(title, subtitle, Modifier.weight(1f))
        // Read-only switches use fixed green or grey instead of the theme primary, so they look
        // different from editable ones.
        val trackColor = if (readOnly) {
            Color(if (selected) 0xFF2E9D80 else 0xFF3A3A3F)
        } else if (selected) {
            colors.primary
        } else {
            Color(0x38FFFFFF)
        }
        // Switch track; the knob sits at the end when on.
        Box(
            modifier = Modifier
                .size(scaledDp(64), scaledDp(36))
                .clip(CircleShape)
                .background(trackColor)
                .padding(scaledDp(4)),
            contentAlignment = if (selected) Alignment.CenterEnd else Alignment.CenterStart,
        ) {
            // Knob of 28 fits the 36-high track exactly after 4 padding on each side (36 - 8 =
            // 28); the inner width is 64 - 8 = 56, so switching sides moves it 28.
            Box(
                modifier = Modifier
                    .size(scaledDp(28))
                    .clip(CircleShape)
                    .background(Color.White),
            )
        }
    }
}

/**
 * Shared fixed colors; SelectedColor is also the selected button background, and DisabledColor is
 * the dark text on light button backgrounds.
 */
val SecondaryTextColor = Color(0xFFA6A6A8)
val SelectedColor = Color(0xFFF4F4F5)
val DisabledColor = Color(0xFF0B0B0C)

/**
 * With a count, Android picks the plural form for that count and formats it with args only, so the
 * count appears in the text only if args holds it; without a count, it formats a plain string.
 */
@Composable
internal fun resolveText(w: Words): String {
    val resources = LocalResources.current
    val count = w.count
    return if (count != null) {
        resources.getQuantityString(w.res, count, *w.args.toTypedArray())
    } else {
        resources.getString(w.res, *w.args.toTypedArray())
    }
}

@Composable
internal fun errorDetails(failure: LoadFailure?) {
    // Nothing is drawn, not even the padding, when there is no failure.
    if (failure == null) return
    Column(modifier = Modifier.padding(top = scaledDp(8))) {
        AppText(
            text = resolveText(failure.words),
            style = textStyle(20, color = ErrorRed, lineHeight = 28),
        )
        val e = failure.cause
        val t = failure.timestamp
        val apiVersion = appVersion()
        val msgNoAnswer = stringResource(R.string.d_err_no_answer)
        val msgBadAnswer = stringResource(R.string.d_err_bad_answer)
        val parts = mutableListOf<String>()
        // Four cases: status 0 with code network or timeout gives "no answer" plus the error kind;
        // any other ApiError with status 0 or 200 gives "bad answer" plus its code, with "(HTTP
        // 200)" added only for status 200; other ApiErrors give status, code and any string
        // "message" from the body; anything else gives the class name and up to 200 characters of
        // its message.
        if (e is tv.dorvonor.core.net.ApiError && e.status == 0 && (e.code == "network" || e.code == "timeout")) {
            val kind = if (e.code == "timeout") "TimeoutError" else "NetworkError"
            parts.add("$msgNoAnswer ($kind)")
        } else if (e is tv.dorvonor.core.net.ApiError && (e.status == 0 || e.status == 200)) {
            parts.add("$msgBadAnswer ${e.code}${if (e.status != 0) " (HTTP ${e.status})" else ""}")
        } else if (e is tv.dorvonor.core.net.ApiError) {
            val bodyMessage = (e.body?.opt("message") as? String)?.let { ": $it" } ?: ""
            parts.add("HTTP ${e.status} ${e.code}$bodyMessage")
        } else {
            val bodyMessage = e.message?.let { ": ${it.take(200)}" } ?: ""
            parts.add("${e.javaClass.simpleName}$bodyMessage")
        }
        // An empty version, as appVersion returns on failure, is shown as "unknown".
        parts.add("app ${if (apiVersion.isEmpty()) "unknown" else apiVersion}")
        // Locale.ROOT and UTC make the stamp read the same on every device; t is taken as epoch
        // milliseconds, as java.util.Date expects.
        val formatter = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT)
        formatter.timeZone = java.util.TimeZone.getTimeZone("UTC")
        parts.add("${formatter.format(java.util.Date(t))} UTC")
        // Parts are joined with a middle dot, e.g. "HTTP 404 not_found · app 2.1 · 2020-01-01
        // 12:00:00 UTC".
        AppText(
            text = parts.joinToString(" · "),
            style = textStyle(16, color = SelectedColor.copy(alpha = 0.72f), lineHeight = 22)
                .copy(fontFamily = FontFamily.Monospace),
        )
    }
}

// Empty when the package info can't be read.
@Composable
internal fun appVersion(): String {
    // remember with no keys reads package info only on this call site's first composition; a null
    // versionName falls through to "" just like a failed lookup.
    val context = LocalContext.current
    return remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
    }
}
