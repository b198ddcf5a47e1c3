package app.artwork

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.memory.MemoryCache
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.request.crossfade
import kotlinx.coroutines.Dispatchers
import tv.dorvonor.core.net.Art
import tv.dorvonor.core.ui.LowEnd

/**
 * Builds the app's image loader and maps an [ArtRequest] to the remote URL that
 * is fetched for it.
 */
object ArtImageLoaders {
  /**
   * Volatile so a loader assigned on one thread is seen by others.
   */
  @Volatile
  var sharedLoader: ImageLoader? = null

  /** The shared loader, once [get] has built it. */
  val imageLoader: ImageLoader? get() = sharedLoader

  /** The shared loader, built on first use. */
  fun get(context: Context, end: LowEnd): ImageLoader =
    sharedLoader ?: synchronized(this) { sharedLoader ?: newImageLoader(context, end).also { sharedLoader = it } }

  /**
   * Exactly 11 letters, digits, '_' or '-'. Any other id yields no URL, and a matching id cannot
   * contain '/' or '?' to change the URL.
   */
  private val keyPattern = Regex("^[A-Za-z0-9_-]{11}$")

  /**
   * Image loader with the art components registered. Hardware bitmaps from API 26,
   * RGB_565 on low-RAM devices below API 26, no crossfade with reduced motion, and
   * fetches limited to [LowEnd.imageThreads] in parallel.
   */
  fun newImageLoader(context: Context, end: LowEnd): ImageLoader {
    val builder = ImageLoader.Builder(context)
    // The keyer and first fetcher are registered for ArtRequest only, so other models never reach
    // them.
    builder.components {
      add(ArtKeyer(0), ArtRequest::class)
      @Suppress("UNCHECKED_CAST")
      add(ArtFetcherFactory(0) as Fetcher.Factory<ArtRequest>, ArtRequest::class)
      add(AssetArtFetcherFactory(context), coil3.Uri::class)
    }
    builder.memoryCache { MemoryCache.Builder().maxSizeBytes(end.posterCacheBytes.toLong()).build() }
    builder.diskCache(null)
    val sdk = Build.VERSION.SDK_INT
    builder.allowHardware(sdk >= 26)
    // RGB_565 uses 2 bytes per pixel instead of 4. It applies only to low-RAM devices below API
    // 26, where hardware bitmaps are not enabled.
    val config = if (end.lowRam && sdk < 26) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
    builder.bitmapConfig(config)
    val crossfadeMillis = if (end.reducedMotion) 0 else 150
    builder.crossfade(crossfadeMillis)
    // Caps concurrent fetch work on the IO pool at end.imageThreads.
    builder.fetcherCoroutineContext(Dispatchers.IO.limitedParallelism(end.imageThreads))
    return builder.build()
  }

  /** Maps our descriptor to a fetched URL at [decodedWidthPx]; null for an invalid YouTube id. */
  fun buildUrl(desc: ArtRequest, decodedWidthPx: Int): String? = when (desc.kind.ordinal) {
    0 -> Art.poster(desc.url, decodedWidthPx)
    // Kinds 1 and 2 share backdrop URLs.
    1, 2 -> Art.backdrop(desc.url, decodedWidthPx)
    3 -> Art.face(desc.url, decodedWidthPx)
    4 -> Art.logo(desc.url, decodedWidthPx)
    5 -> when {
      keyPattern.matches(desc.url) ->
        "https://i.ytimg.com/vi/${desc.url}/${if (decodedWidthPx > 320) "hqdefault" else "mqdefault"}.jpg"
      else -> null
    }
    else -> throw NoWhenBranchMatchedException()
  }

}
