package app.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.icons.IconCatalog
import app.ui.compose.AppIcon
import app.ui.compose.AppText
import app.ui.indicator.IndicatorDefaults
import app.ui.indicator.IndicatorStyle
import app.ui.rows.ListFooterRow
import app.ui.scaledDp
import app.ui.tvTextStyle
import tv.dorvonor.tv.R

// Composable content lambdas used by the screens.

// Show a centered empty-state message when the library has no saved titles.
val LibraryEmptyItem: @Composable LazyGridItemScope.() -> Unit = {
    Column(
        Modifier.fillMaxWidth().testTag("d-empty").padding(top = scaledDp(160)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is drawn at 72 scaled units in a fixed muted color, regardless of the text
        // colors below it.
        AppIcon(IconCatalog.libraryIcon, scaledDp(72), Color(0xFF857A7D))
        // Every size in this block goes through scaledDp, so keep new spacing on the same scale.
        Spacer(Modifier.height(scaledDp(32)))
        AppText(
            stringResource(R.string.dorvonor_ui_library_empty),
            tvTextStyle(30, FontWeight.Bold, lineHeight = 38),
            textAlign = TextAlign.Center,
        )
        // This gap is smaller than the 32 above the title, so the title and hint read as one group
        // under the icon.
        Spacer(Modifier.height(scaledDp(12)))
        // The hint is capped at 720 scaled units wide, so longer text wraps into centered lines
        // instead of spanning the whole row.
        AppText(
            stringResource(R.string.dorvonor_ui_library_empty_hint),
            tvTextStyle(22, color = MediaUiUtils.TvTextMuted, lineHeight = 30),
            Modifier.width(scaledDp(720)),
            textAlign = TextAlign.Center,
        )
    }
}

// Slot content that ignores the callback it is given.
val EmptySlotContent: @Composable (() -> Unit) -> Unit = { }

// Decoration that only draws the wrapped content.
val PassThroughDecoration: @Composable (@Composable () -> Unit) -> Unit = { it() }

// Full-width bar filled with the indicator color.
val IndicatorBar: @Composable (IndicatorStyle) -> Unit = { style ->
    Box(
        Modifier.padding(vertical = IndicatorDefaults.VerticalPadding)
            .fillMaxWidth()
            .height(IndicatorDefaults.Height)
            .background(style.color, RectangleShape),
    )
}

// Row shown as a single item at the end of a list.
val ListFooterItem: @Composable LazyItemScope.() -> Unit = {
    ListFooterRow(0)
}
