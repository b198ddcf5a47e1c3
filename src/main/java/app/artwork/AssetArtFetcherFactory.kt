/*
 * Lets the image loader read images bundled in the app's assets when they are given as file URIs
 * whose path begins with /android_asset/.
 */
package app.artwork

import android.content.Context
import coil3.ImageLoader
import coil3.Uri
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.SourceFetchResult
import okio.FileSystem
import okio.buffer
import okio.source
import coil3.fetch.Fetcher
import coil3.request.Options

/** Serves `file` URIs under `/android_asset/` from the app's assets. */
class AssetArtFetcherFactory(val context: Context) : Fetcher.Factory<Uri> {
  override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
    val dataUri = data
    val path = dataUri.path
    if (dataUri.scheme == "file" && path != null && path.startsWith("/android_asset/")) {
      val assetPath = path.removePrefix("/android_asset/")
      // The rest of the path is the asset name, so /android_asset/art/a.png opens art/a.png, and
      // the MIME type is left null.
      return Fetcher { SourceFetchResult(ImageSource(context.assets.open(assetPath).source().buffer(), FileSystem.SYSTEM), null, DataSource.DISK) }
    }
    return null
  }
}
