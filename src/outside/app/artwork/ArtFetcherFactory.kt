package app.artwork

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.nio.ByteBuffer
import i7.r_2
import i7.u_2
import s7.n_2

/**
 * Fetcher factories selected by [kind]. Kind 0 turns an [ArtRequest] into a remote
 * download; the other kinds handle in-memory data and the usual URI schemes.
 */
// What stays out of this file: the kinds below (kind 0 is in src/main/java/app/artwork/ArtFetcherFactory.kt).
class ArtFetcherFactory(val kind: Int) : n7.d_2 {

  override fun a(data: Any, options: n_2, imageLoader: r_2): n7.e_2? = when (kind) {
    1 -> {
      val request = data as u_2
      // Kind 8 excludes exactly this case, so a file URI is taken by at most one of kinds 1 and 8.
      if (request.c == "file" && i7.n_2.g(request).firstOrNull() == "android_asset") {
        n7.a_2(request, options, 0)
      } else {
        null
      }
    }
    2 -> {
      val bitmap = data as Bitmap
      LocalSourceFetcher(1, bitmap, options)
    }
    3 -> {
      val bytes = data as ByteArray
      LocalSourceFetcher(2, bytes, options)
    }
    4 -> {
      val buffer = data as ByteBuffer
      LocalSourceFetcher(3, buffer, options)
    }
    5 -> if ((data as u_2).c == "content") n7.a_2(data, options, 1) else null
    6 -> if ((data as u_2).c == "data") n7.a_2(data, options, 2) else null
    7 -> {
      val drawable = data as Drawable
      LocalSourceFetcher(4, drawable, options)
    }
    8 -> {
      val request = data as u_2
      val scheme = request.c
      // A URI with no scheme counts as a file here, but only when request.e is present.
      if ((scheme == null || scheme == "file") && request.e != null &&
        !(request.c == "file" && i7.n_2.g(request).firstOrNull() == "android_asset")
      ) {
        n7.a_2(request, options, 3)
      } else {
        null
      }
    }
    9 -> if ((data as u_2).c == "jar:file") n7.a_2(data, options, 4) else null
    else -> if ((data as u_2).c == "android.resource") n7.a_2(data, options, 5) else null
  }
}
