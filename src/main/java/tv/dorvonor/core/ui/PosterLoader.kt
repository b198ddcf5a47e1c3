/*
 * Loads poster images into ImageViews through a byte-bounded in-memory cache and a small
 * background pool, fetching only URLs that match an allow-list pattern. load shows any cached
 * bitmap at once, then queues a download on the pool. fetch downloads, size-checks and
 * subsample-decodes the image, and the result is cached and posted to the main thread. The view's
 * tag holds the URL it currently wants, and each stage checks it so a reused view does not show an
 * older poster.
 */
package tv.dorvonor.core.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Bounded poster loader: LruCache + tiny thread pool + URL allow-list. */
class PosterLoader private constructor(private val lowEnd: LowEnd) {
    private val cache =
        object : LruCache<String, Bitmap>(lowEnd.posterCacheBytes) {
            // Entries are weighed by bitmap byte count, so the cap from LowEnd is in bytes, not
            // entries.
            override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
        }
    private val pool: ExecutorService = Executors.newFixedThreadPool(lowEnd.imageThreads) { r ->
        Thread({ android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); r.run() }, "dorvonor-poster").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())

    /** Only poster URLs of this shape are fetched. */
    private val allowed =
        "^https://image\\.tmdb\\.org/t/p/w\\d+/[A-Za-z0-9_-]+\\.(?:jpg|jpeg|png)$".toRegex()

    /** Bind [view] to [url] at roughly [targetW]x[targetH]. */
    fun load(view: ImageView, url: String?, targetW: Int, targetH: Int, fade: Boolean) {
        // Marks the latest request for this view; the background and main-thread steps compare
        // against it.
        view.tag = url
        val hit = url?.let { cache[key(it, targetW)] }
        // On a miss this sets null, clearing any earlier poster from a reused view.
        view.setImageBitmap(hit)
        if (url == null || hit != null || !allowed.matches(url)) return
        pool.execute {
            // Skips the download if the view was rebound while the task waited in the queue.
            if (view.tag != url) return@execute
            // Any exception or null result drops the request without caching anything.
            val bmp = runCatching { fetch(url, targetW, targetH) }.getOrNull() ?: return@execute
            cache.put(key(url, targetW), bmp)
            main.post {
                if (view.tag != url) return@post
                view.setImageBitmap(bmp)
                if (fade) {
                    view.alpha = 0f
                    view.animate().alpha(1f).setDuration(150).start()
                }
            }
        }
    }

    fun trim() = cache.evictAll()

    /**
     * Width is part of the key, so one URL requested at two widths is cached twice.
     */
    private fun key(url: String, w: Int) = "$w|$url"

    private fun fetch(url: String, targetW: Int, targetH: Int): Bitmap? {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            // Redirects are not followed, so only the allow-listed URL itself is fetched.
            conn.instanceFollowRedirects = false
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.setRequestProperty("Accept", "image/*")
            if (conn.responseCode != 200) return null
            if (conn.contentType?.contains("image/") != true) return null
            val bytes =
                conn.inputStream.use { input ->
                    val out = ByteArrayOutputStream()
                    val buf = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        // Aborts once the body passes MAX_BYTES (2 MiB).
                        if (out.size() > MAX_BYTES) return null
                    }
                    out.toByteArray()
                }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            // Doubles the sample while halving again still meets the target in both dimensions,
            // e.g. a 1000x1500 source for 200x300 gives sample 4 and a 250-wide decode.
            while (bounds.outWidth / (sample * 2) >= targetW &&
                bounds.outHeight / (sample * 2) >= targetH
            ) sample *= 2
            val opts =
                BitmapFactory.Options().apply {
                    inSampleSize = sample
                    // Scale down so the decoded width does not exceed the target width.
                    val decodedW = bounds.outWidth / sample
                    // Continuing that example, density 250 to target 200 scales the decode down to
                    // 200 wide.
                    if (decodedW > targetW) {
                        inScaled = true
                        inDensity = decodedW
                        inTargetDensity = targetW
                    }
                    // Hardware bitmaps on API 26+, else a smaller config on low-RAM devices.
                    inPreferredConfig =
                        if (Build.VERSION.SDK_INT >= 26)
                            Bitmap.Config.HARDWARE
                        else
                            if (lowEnd.lowRam) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
                }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        private const val MAX_BYTES = 2048 * 1024
        @Volatile private var instance: PosterLoader? = null

        fun get(lowEnd: LowEnd): PosterLoader =
            instance ?: synchronized(this) {
                // The first caller's LowEnd fixes cache size and pool threads; later arguments are
                // ignored.
                instance ?: PosterLoader(lowEnd).also { instance = it }
            }
    }
}
