/*
 * Draws parts of a title detail screen in Compose: Rotten Tomatoes-style score pills, a
 * description that can be expanded, and a row of trailer cards. showRatingState creates a
 * ScoreViewModel for each title id, starts its load once, and passes a loaded RtScore to
 * showRating. It also shows an invisible placeholder when no score exists. The sizes come from
 * scaledDp, and the colors come from the constants here and from LocalAppPalette.
 */
package app.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import app.player.LocalAppContainer
import app.actions.ScoreRepository
import app.icons.IconCatalog.chevronIcon as ExpandIcon
import app.icons.IconCatalog.tomatoIcon as RtFreshIcon
import app.icons.IconCatalog.splatIcon as RtRottenIcon
import app.media.ui.focusRing as focusBorder
import app.ui.focusCard as focusClickable
import app.theme.textStyle
import app.account.ScoreEmpty
import app.account.ScoreIdle
import app.account.ScoreReady
import app.account.ScoreViewModel
import app.animation.spacedByScaled
import app.theme.LocalAppColors as LocalAppPalette
import app.theme.LocalLowEnd
import app.theme.scaledDp
import tv.dorvonor.core.net.RtScore
import tv.dorvonor.core.net.Title
import tv.dorvonor.tv.R
import app.ui.AppIcon as ScaledIcon
import androidx.compose.foundation.lazy.LazyRow as ScrollRow
import app.ui.AppText as StyledText

/**
 * Colors as the code below uses them: colorOnSurface fills the critics pill, colorSubtle colors
 * the percentage text, and colorNeutral colors the unfocused read-more label and chevron.
 */
val colorPositive = Color(0xFF1E1E21)
val colorNeutral = Color(0xFFC4C4C7)
val colorSubtle = Color(0xFFF4F4F5)
val colorOnSurface = Color(0x24FA320A)

@Composable
fun showRating(score: RtScore) {
    // Each of the two pills is drawn only when its value is non-null, so a score may show critics
    // only, audience only, both or neither.
    score.critics?.let {
        // toInt truncates, so 59.9 becomes 59, which gets the rotten icon and the text "59%".
        val percent = it.toInt()
        val text = stringResource(R.string.dorvonor_c_rt, percent)
        // clearAndSetSemantics makes accessibility services read the whole pill as one localized
        // description instead of reading the icon and text separately.
        Row(
            modifier = Modifier
                .height(scaledDp(40))
                .clip(RoundedCornerShape(scaledDp(10)))
                .background(colorOnSurface, RectangleShape)
                .testTag("rt")
                .clearAndSetSemantics { contentDescription = text }
                .padding(start = scaledDp(10), end = scaledDp(14)),
            horizontalArrangement = Arrangement.spacedBy(scaledDp(8)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Scores of 60% and above get the "fresh" icon
            ScaledIcon(if (percent >= 60) RtFreshIcon else RtRottenIcon, scaledDp(26), Color.Unspecified)
            StyledText(
                text = "$percent%",
                style = textStyle(24, FontWeight.SemiBold, colorSubtle, 30),
                maxLines = 1,
            )
        }
    }
    score.audience?.let {
        val percent = it.toInt()
        val text = stringResource(R.string.dorvonor_c_rt_audience, percent)
        Row(
            modifier = Modifier
                .height(scaledDp(40))
                .clip(RoundedCornerShape(scaledDp(10)))
                .background(Color.White.copy(alpha = 0.1f), RectangleShape)
                .testTag("rt-audience")
                .clearAndSetSemantics { contentDescription = text }
                .padding(horizontal = scaledDp(14)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The audience label and the percentage are two texts so they can have different
            // weights and opacity; the trailing space separates them.
            val audienceText = stringResource(R.string.dorvonor_ui_rt_audience)
            StyledText(
                text = "$audienceText ",
                style = textStyle(24, FontWeight.Medium, colorSubtle.copy(alpha = 0.8f), 30),
                maxLines = 1,
            )
            StyledText(
                text = "$percent%",
                style = textStyle(24, FontWeight.SemiBold, colorSubtle, 30),
                maxLines = 1,
            )
        }
    }
}

@Composable
fun showDescription(title: Title) {
    // An empty description draws nothing, not even the read-more button.
    if (title.item.description.isEmpty()) return
    val palette = LocalAppPalette.current
    val readingKey = title.item.id
    // Keyed on the item id, so moving to another title folds the text back; the same title keeps
    // its expanded state across recompositions.
    val expanded = remember(readingKey) { mutableStateOf(false) }
    // Only descriptions over 260 characters are cut off. A 300-character text shows 4 lines until
    // clicked; a 200-character text is always shown in full and has no button.
    val isLong = title.item.description.length > 260
    StyledText(
        text = title.item.description,
        style = textStyle(26, color = palette.secondaryText, lineHeight = 38),
        maxLines = if (isLong && !expanded.value) 4 else Int.MAX_VALUE,
    )
    if (isLong) {
        // The focus flag drives the ring, the white fill and the dark text and icon together, so
        // all three change at the same moment.
        val focused = remember { mutableStateOf(false) }
        val buttonText = stringResource(
            if (expanded.value) R.string.dorvonor_ui_detail_read_less
            else R.string.dorvonor_ui_detail_read_more,
        )
        Row(
            modifier = Modifier
                .height(scaledDp(48))
                .testTag("read-more")
                .focusBorder(if (focused.value) 1.0f else 0.0f, scaledDp(3), scaledDp(24), palette.focusRing)
                .clip(RoundedCornerShape(scaledDp(24)))
                .background(if (focused.value) Color.White else Color.Transparent, RectangleShape)
                .focusClickable(
                    null,
                    buttonText,
                    onFocusChanged = { focused.value = it.isFocused },
                    onClick = { expanded.value = !expanded.value },
                )
                .padding(horizontal = scaledDp(16)),
            horizontalArrangement = Arrangement.spacedBy(scaledDp(8)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StyledText(
                text = buttonText,
                style = textStyle(22, FontWeight.Medium, if (focused.value) Color(0xFF0B0B0C) else colorNeutral, 28),
                maxLines = 1,
            )
            ScaledIcon(
                ExpandIcon,
                scaledDp(22),
                if (focused.value) Color(0xFF0B0B0C) else colorNeutral,
                Modifier.graphicsLayer { rotationZ = if (expanded.value) 180f else 0f },
            )
        }
    }
}

@Composable
fun showRatingState(title: Title) {
    val state = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    // The view model is rebuilt only when the title id changes, and it uses this composition's
    // coroutine scope, so its work ends when the section leaves the composition.
    val vm = remember(title.item.id) {
        ScoreViewModel(state.client.scoreSource as ScoreRepository, title.item.id, scope)
    }
    // Keyed on vm, so load runs once for each view model, not on every recomposition.
    LaunchedEffect(vm) { vm.load() }
    when (val ratingState = vm.state.value) {
        // Nothing is drawn while the score is idle.
        ScoreIdle -> Unit

        ScoreEmpty -> {
            // Invisible placeholder that keeps the space of a score row
            Row(
                modifier = Modifier.alpha(0.0f).clearAndSetSemantics { },
                horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
            ) {
                // RtScore(0, 0) makes both pills appear. With alpha 0 and cleared semantics, they
                // take up the height of a real score row without being seen or announced.
                showRating(RtScore(0, 0))
            }
        }

        is ScoreReady -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                showRating(ratingState.score)
            }
        }
    }
}

@Composable
fun showTrailers(title: Title) {
    // A title with no trailers gets neither the spacer nor the heading.
    if (title.trailers.isEmpty()) return
    val palette = LocalAppPalette.current
    val context = LocalContext.current
    val isLowEnd = LocalLowEnd.current.reducedMotion
    val cornerRadius = scaledDp(6)
    val spacing = scaledDp(20)
    Spacer(Modifier.height(spacing))
    Column(
        modifier = Modifier.testTag("trailers"),
        verticalArrangement = spacedByScaled(16),
    ) {
        StyledText(
            text = stringResource(R.string.dorvonor_ui_detail_trailers),
            style = textStyle(28, FontWeight.Bold, lineHeight = 34),
        )
        // focusGroup keeps D-pad focus moving among the trailer cards as one group. The 200 end
        // padding lets the last card scroll in from the right edge.
        ScrollRow(
            modifier = Modifier.focusGroup(),
            contentPadding = PaddingValues(top = scaledDp(8), end = scaledDp(200), bottom = scaledDp(8)),
            horizontalArrangement = Arrangement.spacedBy(scaledDp(20)),
        ) {
            // cornerRadius.value passes the scaled radius as a plain float rather than a Dp.
            trailerCards(title, context, isLowEnd, cornerRadius.value)
        }
    }
}
