package app.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.icons.IconCatalog
import app.media.ui.focusRing
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppIcon
import app.ui.AppText
import app.ui.tvClickable
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.net.Trailer
import tv.dorvonor.tv.R

/**
 * The trailer cards of [showTrailers] (TrailerRowContent and its card body TrailerItem are an R8
 * lambda group and lowered Composer code, out of the build): one 400-wide card per trailer, the
 * first named "Official trailer", the others "Trailer N"; a click opens the trailer's video page.
 * The card's focus goes into its hovered state through TrailerItem's ToggleStateAction 0, and its
 * picture is shifted and enlarged by CardGraphicsAction unless [reducedMotion].
 */
fun LazyListScope.trailerCards(title: Title, context: Context, reducedMotion: Boolean, offsetPx: Float) {
    itemsIndexed(title.trailers, key = { i, t -> "$i:${t.key}" }) { index, trailer ->
        val hovered = remember { mutableStateOf(false) }
        val onFocusChanged = remember { ToggleStateAction(hovered, 0) }
        val graphics = remember(reducedMotion, offsetPx) { CardGraphicsAction(reducedMotion, offsetPx, hovered) }
        val action = if (index == 0) stringResource(R.string.dorvonor_c_trailer_play) else stringResource(R.string.dorvonor_c_trailer_play_n, index + 1)
        val label = if (index == 0) stringResource(R.string.dorvonor_ui_detail_official_trailer) else stringResource(R.string.dorvonor_c_trailer_n, index + 1)
        Column(
            Modifier.width(scaledDp(400)).testTag("trailer")
                .tvClickable(null, action, onFocusChange = { onFocusChanged(it.isFocused) }) { openTrailer(context, trailer) },
        ) {
            Box(
                Modifier.fillMaxWidth().aspectRatio(16f / 9f).graphicsLayer(graphics)
                    .focusRing(if (hovered.value) 1f else 0f, scaledDp(3), scaledDp(12), LocalAppColors.current.focusRing)
                    .clip(RoundedCornerShape(scaledDp(12))).background(Color.Black),
                contentAlignment = Alignment.Center,
            ) {
                ArtImage("https://i.ytimg.com/vi/${trailer.key}/hqdefault.jpg", ImageKind.TRAILER, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                AppIcon(IconCatalog.playIcon, scaledDp(48), Color.White)
            }
            AppText(label, textStyle(22), Modifier.padding(top = scaledDp(10)), maxLines = 1)
        }
    }
}

// ContextAction 2 (missing): the card's click, which has the context and the trailer.
private fun openTrailer(context: Context, trailer: Trailer) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(trailer.key))))
    } catch (_: ActivityNotFoundException) {
    }
}
