package app.artwork

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

private const val MAX_ART_BYTES = 4_194_304L

/**
 * Downloads one remote art image. Redirects are not followed, only `image/`
 * responses are accepted and bodies over 4 MiB are rejected.
 */
class UrlArtFetcher(val url: String) : n7.e_2 {
  override fun a(): Any {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
      // A 3xx response then fails the HTTP_OK check below instead of loading from another
      // location.
      connection.instanceFollowRedirects = false
      connection.useCaches = false
      connection.connectTimeout = 15_000
      connection.readTimeout = 20_000
      connection.setRequestProperty("Accept", "image/*")
      val mimeType = connection.contentType
      if (connection.responseCode != HttpURLConnection.HTTP_OK || mimeType == null || !mimeType.startsWith("image/")) {
        throw IOException("art ${connection.responseCode}")
      }
      val bytes = ha.a_2()
      connection.inputStream.use { input ->
        val buffer = ByteArray(1 shl 14)
        while (true) {
          val n = input.read(buffer)
          if (n < 0) break
          bytes.r(n, buffer)
          // Checked after each chunk, so up to one 16 KiB read past 4 MiB is held before the
          // throw.
          if (bytes.j > MAX_ART_BYTES) throw IOException("art too large")
        }
      }
      return n7.g_2(
        u6.f_2.d(bytes, ha.f_2.i),
        mimeType.substringBefore(';'),
        l7.h_2.NETWORK,
      )
    } finally {
      connection.disconnect()
    }
  }

}
