/*
 * Downloads one art image over HttpURLConnection into an in-memory buffer and hands it to the
 * image loader as a network source, together with the response's MIME type.
 */
package app.artwork

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import okio.Buffer
import okio.FileSystem

/**
 * This is 4 MiB, and the check runs after each chunk, so the buffer can pass it by up to one 16
 * KiB read before the fetch fails.
 */
private const val MAX_ART_BYTES = 4_194_304L

/**
 * Downloads one remote art image. Redirects are not followed, only `image/`
 * responses are accepted and bodies over 4 MiB are rejected.
 */
class UrlArtFetcher(val url: String) : Fetcher {
  override suspend fun fetch(): FetchResult {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
      connection.instanceFollowRedirects = false
      connection.useCaches = false
      connection.connectTimeout = 15_000
      connection.readTimeout = 20_000
      connection.setRequestProperty("Accept", "image/*")
      // Reading the content type already sends the request, so the settings above must come first;
      // a 3xx response fails at the next check because redirects are not followed.
      val mimeType = connection.contentType
      if (connection.responseCode != HttpURLConnection.HTTP_OK || mimeType == null || !mimeType.startsWith("image/")) {
        throw IOException("art ${connection.responseCode}")
      }
      val bytes = Buffer()
      connection.inputStream.use { input ->
        val buffer = ByteArray(1 shl 14)
        while (true) {
          val n = input.read(buffer)
          if (n < 0) break
          bytes.write(buffer, 0, n)
          if (bytes.size > MAX_ART_BYTES) throw IOException("art too large")
        }
      }
      // Parameters are cut from the type, so "image/jpeg; charset=x" becomes "image/jpeg".
      return SourceFetchResult(
        ImageSource(bytes, FileSystem.SYSTEM),
        mimeType.substringBefore(';'),
        DataSource.NETWORK,
      )
    } finally {
      connection.disconnect()
    }
  }

}
