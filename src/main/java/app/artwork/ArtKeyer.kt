package app.artwork

import coil3.key.Keyer
import coil3.request.Options
import coil3.size.Dimension

/** Kind 0 caches each [ArtRequest] under the URL fetched for it, so every size tier is its own entry. */
class ArtKeyer(val kind: Int) : Keyer<ArtRequest> {
  override fun key(data: ArtRequest, options: Options): String? =
    ArtImageLoaders.buildUrl(data, (options.size.width as? Dimension.Pixels)?.px ?: 342)
}
