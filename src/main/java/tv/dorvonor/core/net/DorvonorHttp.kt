/*
 * Sends JSON requests to API paths on the base URL's origin, attaching the jar's cookie header and
 * saving every Set-Cookie value a response returns. once does a single round trip: it sets
 * headers, writes an optional JSON body, reads a size-capped response, parses it as any JSON value
 * and turns non-2xx statuses, timeouts and I/O failures into ApiError. request wraps once and
 * repeats a GET a single time after a short pause when the failure was transport-level.
 */
package tv.dorvonor.core.net

import org.json.JSONObject
import org.json.JSONTokener
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import kotlin.math.ceil

// JSON client for the API paths under the base URL's origin.
class DorvonorHttp(
    baseUrl: String,
    private val jar: CookieJar,
    private val timeoutMs: Int = TIMEOUT_MS,
) {
    // Origin parsed from the base URL (scheme + host + [:port]).
    val origin: String

    init {
        // Only scheme, host and an explicit port survive. URL reports -1 when no port is written,
        // so no ":" suffix is added, and any path or query in baseUrl is dropped.
        val u = URL(baseUrl)
        origin =
            u.protocol +
                "://" + u.host + if (u.port == -1) "" else ":" + u.port
    }

    private fun once(
        method: String,
        path: String,
        body: JSONObject?,
        headers: Map<String, String>,
    ): Any? {
        // Throws IllegalArgumentException before any connection is opened.
        require(path.startsWith("/api/")) { "not an API path" }
        val conn = URL(origin + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            // 3xx responses are not followed, so they reach the status check below and become
            // ApiError.
            conn.instanceFollowRedirects = false
            conn.useCaches = false
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Origin", origin)
            // setRequestProperty replaces earlier values, so a caller's Cookie header wins over
            // the jar's.
            jar.header()?.let { conn.setRequestProperty("Cookie", it) }
            for ((k, v) in headers) {
                conn.setRequestProperty(k, v)
            }
            if (body != null) {
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                conn.doOutput = true
                // Set after the caller headers, so it overrides any Content-Type they passed.
                conn.setRequestProperty("Content-Type", "application/json")
                // Must be set before outputStream is opened; Content-Length is the UTF-8 byte
                // count.
                conn.setFixedLengthStreamingMode(bytes.size)
                conn.outputStream.use { it.write(bytes) }
            }

            val status = conn.responseCode
            // Collect every Set-Cookie value from the full header map.
            val setCookies =
                conn.headerFields
                    .filterKeys { it.equals("Set-Cookie", ignoreCase = true) }
                    .flatMap { it.value }
            // Cookies are saved before the status check, so error responses still update the jar.
            jar.save(setCookies)

            // errorStream can be null, which leaves text empty and parsed null.
            val stream = if (status >= 400) conn.errorStream else conn.inputStream
            val text = stream?.let { read(it) } ?: ""
            val parsed =
                if (text.isNotEmpty()) {
                    try {
                        // Yields an object, array, string, number, boolean or JSONObject.NULL;
                        // unparsable text becomes null instead of failing.
                        JSONTokener(text).nextValue()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }

            // Example: 429 with {"error":"slow","retryAfterSeconds":1.2} gives code "slow" and
            // retryAfterSeconds 2; with no string "error" the code is "http-429".
            if (status !in 200..299) {
                val obj = parsed as? JSONObject
                throw ApiError(
                    status = status,
                    code = obj?.opt("error") as? String ?: "http-$status",
                    body = obj,
                    retryAfterSeconds = retryAfter(obj, conn.getHeaderField("Retry-After")),
                )
            }
            return parsed
        } catch (e: SocketTimeoutException) {
            // Must precede the IOException catch, since SocketTimeoutException is one.
            throw ApiError(0, "timeout")
        } catch (e: IOException) {
            // An existing ApiError, such as invalid-response from read, keeps its code instead of
            // becoming "network".
            if (e is ApiError) throw e
            throw ApiError(0, "network")
        } finally {
            conn.disconnect()
        }
    }

    // Only GET requests retry, once, after RETRY_DELAY_MS on a transport
    // failure (timeout/network). HTTP-level errors never retry.
    fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        headers: Map<String, String> = emptyMap(),
    ): Any? =
        try {
            once(method, path, body, headers)
        } catch (e: ApiError) {
            // A POST that times out fails at once; a GET gets one more attempt after 400 ms, and
            // that second failure propagates. invalid-response and HTTP errors are never retried.
            if (method != "GET" || e.code != "network" && e.code != "timeout") throw e
            Thread.sleep(RETRY_DELAY_MS)
            once(method, path, body, headers)
        }

    companion object {
        /**
         * Applied separately to connecting and to reading.
         */
        const val TIMEOUT_MS = 10000
        private const val RETRY_DELAY_MS = 400L

        // Upper bound on a response body's size.
        private const val LIMIT = 4 shl 20

        private fun read(stream: InputStream): String =
            stream.use {
                val out = ByteArrayOutputStream()
                val buf = ByteArray(16384)
                var total = 0
                while (true) {
                    val n = it.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    total += n
                    // LIMIT is 4,194,304 bytes; a body of exactly that size passes, one byte more
                    // fails.
                    if (total > LIMIT) throw ApiError(0, "invalid-response")
                }
                out.toString("UTF-8")
            }

        // Query string with null or empty parameters dropped;
        // keys and values are URL-encoded.
        fun query(vararg params: Pair<String, Any?>): String =
            params
                .filter { it.second?.toString()?.isNotEmpty() == true }
                .map { (k, v) ->
                    "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v.toString(), "UTF-8")}"
                }.takeIf { it.isNotEmpty() }
                ?.joinToString("&", "?")
                .orEmpty()

        // A positive body retryAfterSeconds wins, else a positive
        // Retry-After header, else 0.
        fun retryAfter(
            body: JSONObject?,
            header: String?,
        ): Int {
            (body?.opt("retryAfterSeconds") as? Number)?.toDouble()?.let {
                // Example: 2.1 gives 3; zero, negative or non-numeric body values fall through to
                // the header, where " 5 " gives 5 and a date string gives 0.
                if (it > 0 && it.isFinite()) return ceil(it).toInt()
            }
            return header
                ?.trim()
                ?.toDoubleOrNull()
                ?.takeIf { it > 0 && it.isFinite() }
                ?.let { ceil(it).toInt() }
                ?: 0
        }
    }
}
