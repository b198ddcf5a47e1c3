package app.artwork

import app.artwork.ImageKind as RoomSourceTask

/**
 * A remote art item: the art key or YouTube video id in [url] and which kind of
 * art it is. The fetcher turns it into a URL via [ArtImageLoaders.buildUrl].
 */
data class ArtRequest(
  val url: String,
  val kind: RoomSourceTask,
)
