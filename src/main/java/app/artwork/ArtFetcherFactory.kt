package app.artwork

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options
import coil3.size.Dimension

/**
 * Fetcher factories selected by [kind]. Kind 0 turns an [ArtRequest] into a remote
 * download; the other kinds handle in-memory data and the usual URI schemes.
 */
// The other kinds, Coil's own fetchers, stay out (src/outside/app/artwork/ArtFetcherFactory.kt, see the README).
class ArtFetcherFactory(val kind: Int) : Fetcher.Factory<Any> {

  override fun create(data: Any, options: Options, imageLoader: ImageLoader): Fetcher? = when (kind) {
    0 -> {
      val req = data as ArtRequest
      // Pixel width the image is decoded at; picks the fetched tier.
      val decodedWidthPx = (options.size.width as? Dimension.Pixels)?.px ?: 342
      val url = ArtImageLoaders.buildUrl(req, decodedWidthPx)
      // No fetcher when buildUrl returns null, such as for a YouTube id that is not 11 characters.
      if (url == null) null else UrlArtFetcher(url)
    }
    else -> null
  }
}
