package app.artwork

import android.content.Context
import i7.r_2
import i7.u_2
import s7.n_2

/** Serves `file` URIs under `/android_asset/` from the app's assets. */
class AssetArtFetcherFactory(val context: Context) : n7.d_2 {
  override fun a(data: Any, options: n_2, imageLoader: r_2): n7.e_2? {
    val dataUri = data as u_2
    val path = dataUri.e
    if (dataUri.c == "file" && path != null && path.startsWith("/android_asset/")) {
      // For example, "/android_asset/art/a.png" becomes "art/a.png", a path relative to the assets
      // root.
      val assetPath = path.removePrefix("/android_asset/")
      return LocalSourceFetcher(0, context, assetPath)
    }
    return null
  }
}
