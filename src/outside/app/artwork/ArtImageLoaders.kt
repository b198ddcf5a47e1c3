package app.artwork

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import app.cache.MemoryCacheInit
import kotlinx.coroutines.Dispatchers
import tv.dorvonor.core.net.Art
import tv.dorvonor.core.ui.LowEnd
import i7.r_2
import i7.u_2

/**
 * Builds the app's image loader and maps an [ArtRequest] to the remote URL that
 * is fetched for it.
 */
object ArtImageLoaders {
  /**
   * Volatile so a loader assigned on one thread is seen by others.
   */
  @Volatile
  var sharedLoader: r_2? = null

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
  fun newImageLoader(context: Context, end: LowEnd): r_2 {
    val builder = b5.o_2(context)
    val extras = builder.f as i7.h_2
    val interceptors = ArrayList<Any>()
    val mappers = ArrayList<Any>()
    val keyers = ArrayList<Any>()
    val fetcherFactories = ArrayList<Any>()
    val decoderFactories = ArrayList<Any>()
    // The keyer and first fetcher are registered for ArtRequest only, so other models never reach
    // them.
    keyers.add(Pair(ArtKeyer(0), ArtRequest::class))
    fetcherFactories.add({ listOf(Pair(ArtFetcherFactory(0), ArtRequest::class)) })
    fetcherFactories.add({ listOf(Pair(AssetArtFetcherFactory(context), u_2::class)) })
    builder.e = i7.d_2(
      v6.h_2.m(interceptors),
      v6.h_2.m(mappers),
      v6.h_2.m(keyers),
      v6.h_2.m(fetcherFactories),
      v6.h_2.m(decoderFactories),
    )
    builder.c = v6.h_2.k(MemoryCacheInit(22, end))
    builder.d = lazyOf(null)
    val sdk = Build.VERSION.SDK_INT
    extras.a.put(s7.i_2.f, sdk >= 26)
    // RGB_565 uses 2 bytes per pixel instead of 4. It applies only to low-RAM devices below API
    // 26, where hardware bitmaps are not enabled.
    val config = if (end.lowRam && sdk < 26) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
    extras.a.put(s7.i_2.b, config)
    val crossfadeMillis = if (end.reducedMotion) 0 else 150
    extras.a.put(s7.i_2.a, if (crossfadeMillis > 0) v7.b_2(crossfadeMillis) else v7.f_2.a)
    // Caps concurrent fetch work on the IO pool at end.imageThreads.
    builder.b = s7.e_2.a(builder.b as s7.e_2, Dispatchers.IO.limitedParallelism(end.imageThreads), null, 16379)
    val options = i7.p_2(
      builder.a as Context,
      s7.e_2.a(builder.b as s7.e_2, null, i7.i_2(v6.h_2.n(extras.a)), 8191),
      v6.h_2.k(i7.l_2(0)),
      builder.c as Lazy<*>? ?: v6.h_2.k(MemoryCacheInit(17, builder)),
      builder.d as Lazy<*>? ?: v6.h_2.k(i7.l_2(1)),
      builder.e as i7.d_2? ?: i7.d_2(emptyList(), emptyList(), emptyList(), emptyList(), emptyList()),
    )
    return r_2(options)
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
