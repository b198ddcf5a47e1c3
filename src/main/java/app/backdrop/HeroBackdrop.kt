/*
 * Draws a browse screen's top hero: a fixed-height box with the item's art and, over its lower
 * left, the name and description. A null item leaves the box empty.
 */
package app.backdrop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppText
import tv.dorvonor.core.net.Item

/** The backdrop over a browse screen's top: the [item]'s art, name and description. */
@Composable
fun HeroBackdrop(item: Item?) {
    Box(Modifier.fillMaxWidth().height(scaledDp(488))) {
        // With no item the box still keeps its 488 height, so the space under it stays the same
        // when the hero fills in.
        if (item == null) return@Box
        // With no background the poster is drawn, and the kind follows it so the URL takes the
        // poster's shape.
        ArtImage(item.background ?: item.poster, if (item.background != null) ImageKind.BACKDROP else ImageKind.POSTER, Modifier.fillMaxWidth().height(scaledDp(488)), background = Color.Transparent)
        // The 120 start inset is the same as the rows' start padding.
        Column(Modifier.align(Alignment.BottomStart).padding(start = scaledDp(120), bottom = scaledDp(24)).width(scaledDp(900))) {
            // One line for the name and two for the description keep the text column's height
            // bounded.
            AppText(item.name, textStyle(44, FontWeight.Bold), maxLines = 1)
            AppText(item.description, textStyle(22, color = LocalAppColors.current.muted), maxLines = 2)
        }
    }
}
