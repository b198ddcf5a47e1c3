/*
 * Shows remote art over a background color, using the loader from the composition local, which
 * stays null unless a provider sets it. A failed flag starts true when there is no url or loader,
 * and becomes true when the load reports an error; its change to true calls onFailure. Until then
 * the image fills the box; afterwards a placeholder label on a dark gradient takes its place,
 * larger on tablets.
 */
package app.artwork

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.theme.FormFactor
import app.theme.LocalDeviceProfile
import app.theme.LocalAppColors as LocalPalette
import app.theme.textStyle
import app.ui.AppText as LabelText
import app.artwork.ImageKind as RoomSourceTask
import coil3.ImageLoader
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter

/** Image loader used by [ArtImage]; without one no art is loaded. */
val LocalArtImageLoader = staticCompositionLocalOf<ImageLoader?> { null }

/**
 * Remote art on a [background]. When there is no [url], no loader or the load
 * fails, [placeholder] is shown over a gradient instead.
 */
@Composable
fun ArtImage(
  url: String?,
  kind: RoomSourceTask,
  modifier: Modifier,
  placeholder: String? = null,
  contentScale: ContentScale = ContentScale.Crop,
  alignment: Alignment = Alignment.Center,
  background: Color = LocalPalette.current.placeholder,
  onFailure: () -> Unit = {},
) {
  val imageLoader = LocalArtImageLoader.current
  // Keyed on url only, so a new url clears an earlier failure, while a change of loader alone does
  // not reset it.
  var failed by remember(url) { mutableStateOf(url == null || imageLoader == null) }
  // Restarts on each change of the flag, so onFailure runs on the switch from false to true, and
  // also at first composition when the url or loader is missing.
  LaunchedEffect(failed) {
    if (failed) onFailure()
  }
  Box(modifier.background(background)) {
    if (!failed && imageLoader != null && url != null) {
      // The request carries the raw key and kind, and the registered factory turns it into a URL
      // sized by the decoded width.
      AsyncImage(
        model = ArtRequest(url, kind),
        contentDescription = null,
        imageLoader = imageLoader,
        modifier = Modifier.matchParentSize(),
        onState = { state -> if (state is AsyncImagePainter.State.Error) failed = true },
        alignment = alignment,
        contentScale = contentScale,
      )
    }
    // With failed true but no placeholder, only the background color is left showing.
    if (failed && placeholder != null) {
      val tablet = LocalDeviceProfile.current.formFactor == FormFactor.TABLET
      Box(
        Modifier.matchParentSize()
          .background(Brush.verticalGradient(listOf(Color(0xFF2A2A30), Color(0xFF16161A))))
          .border(1.dp, Color(0x14FFFFFF))
          .padding(if (tablet) 12.dp else 8.dp),
        contentAlignment = Alignment.BottomStart,
      ) {
        LabelText(
          placeholder,
          textStyle(if (tablet) 15.sp else 12.sp, FontWeight.Bold, Color(0xE6FFFFFF), 1.25.em),
          maxLines = 4,
        )
      }
    }
  }
}
