package app.images

import androidx.compose.runtime.staticCompositionLocalOf
import coil3.ImageLoader

/** Image requests in flight at once; initialised when the activity starts. */
object RequestQueue {
    @JvmField
    val capacity: Int = Runtime.getRuntime().availableProcessors() * 4
}

/** The activity's image loader (ArtImageLoaders.get). */
val LocalImageLoader = staticCompositionLocalOf<ImageLoader?> { null }
