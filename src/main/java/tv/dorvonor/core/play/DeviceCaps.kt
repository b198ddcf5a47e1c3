/*
 * Probes the device's video decoders, audio output and display, normalizes the results into a
 * capability Report, serializes it to JSON, and derives a short hash from a key-sorted canonical
 * form of that JSON. Control runs from device through the short-lived cache to probe, which
 * gathers raw data from MediaCodecList, passthrough and screen and hands it to build for
 * filtering, deduplication and ordering. Callers then pass the Report to json and the resulting
 * object to hashOf, which chains canonical and base64Url. The cached report and its timestamp are
 * shared across calls and are reused for 60 seconds per platform.
 */
package tv.dorvonor.core.play

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.view.Display
import android.view.WindowManager
import org.json.JSONArray
import org.json.JSONObject
import androidx.media3.common.AudioAttributes
import androidx.media3.exoplayer.audio.AudioCapabilities
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min

object DeviceCaps {
    val VIDEO_CODECS = listOf("h264", "hevc", "av1", "vp9")
    val AUDIO_CODECS = listOf("aac", "opus", "flac", "mp3", "ac3", "eac3", "dts", "dtshd", "truehd")
    private val HDR = setOf("hdr10", "hdr10+", "dv", "hlg")
    private val APP = Regex("^[0-9A-Za-z.+-]{1,32}$")
    private val MIME = mapOf(MediaFormat.MIMETYPE_VIDEO_HEVC to "hevc", MediaFormat.MIMETYPE_VIDEO_AVC to "h264", MediaFormat.MIMETYPE_VIDEO_AV1 to "av1", MediaFormat.MIMETYPE_VIDEO_VP9 to "vp9")
    private val AUDIO_MIME = mapOf("aac" to "audio/mp4a-latm", "opus" to "audio/opus", "flac" to "audio/flac", "mp3" to "audio/mpeg", "ac3" to "audio/ac3", "eac3" to "audio/eac3", "dts" to "audio/vnd.dts", "dtshd" to "audio/vnd.dts.hd", "truehd" to "audio/true-hd")
    private const val VP9_2 = 4
    private const val VP9_2_HDR = 4096
    private const val HEVC_MAIN10 = 2
    private const val HEVC_MAIN10_HDR10 = 4096
    private const val AVC_HIGH10 = 16
    private const val AV1_MAIN10 = 2
    private const val AV1_MAIN10_HDR10 = 4096
    private const val URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    data class Decoder(val codec: String, val bits: Int, val hw: Boolean?, val maxHeight: Int, val maxFps: Int)
    data class Audio(val codec: String, val mode: String)
    data class Report(val platform: String, val app: String, val screenHeight: Int, val hdr: List<String>, val video: List<Decoder>, val audio: List<Audio>)

    @Volatile private var cached: Report? = null
    @Volatile private var cachedAtMs: Long = 0L

    fun device(context: Context, platform: String): Report? {
        val now = System.currentTimeMillis()
        // A cached report is reused only while it is under 60 seconds old and was built for the
        // same platform string; any other call probes again.
        cached?.takeIf { now - cachedAtMs < 60_000L && it.platform == platform }?.let { return it }
        // An exception inside probe becomes null, and a null result is cached as well, so the next
        // call misses the cache and probes again.
        return runCatching { probe(context, platform) }.getOrNull().also { cached = it; cachedAtMs = now }
    }

    fun build(platform: String, app: String, screenHeight: Int, hdr: List<String>, decoders: List<Decoder>, audio: List<Audio>): Report? {
        // Keep the best decoder (height, then fps) per codec, bit depth and hardware flag
        val best = LinkedHashMap<Triple<String, Int, Boolean?>, Decoder>()
        for (decoder in decoders) {
            if (decoder.codec !in VIDEO_CODECS || decoder.maxHeight < 240) continue
            // Bit depth collapses to two buckets, so 12 becomes 10 and 9 becomes 8; the
            // deduplication key uses the bucketed value.
            val bits = if (decoder.bits < 10) 8 else 10
            val key = Triple(decoder.codec, bits, decoder.hw)
            val current = best[key]
            // An entry is skipped unless it is strictly taller, or the same height with higher
            // fps; with 1080p30 stored, 1080p60 replaces it and 720p60 does not.
            if (current != null && decoder.maxHeight <= current.maxHeight && (decoder.maxHeight != current.maxHeight || decoder.maxFps <= current.maxFps)) continue
            best[key] = decoder.copy(bits = bits, maxHeight = decoder.maxHeight.coerceIn(240, 4320), maxFps = decoder.maxFps.coerceIn(1, 240))
        }
        val video = best.values
        // A report with no h264 entry is rejected as a whole.
        if (video.none { it.codec == "h264" }) return null
        // Besides giving the sort order, this map drops audio entries whose mode is not one of its
        // three keys.
        val modeRank = mapOf("native" to 0, "passthrough" to 1, "none" to 2)
        // Video is ordered hardware first, then by position in VIDEO_CODECS, then 10-bit before
        // 8-bit; audio keeps the first entry per codec before sorting, so a later entry with a
        // better mode is discarded.
        return Report(
            platform,
            app.takeIf { APP.matches(it) } ?: "unknown",
            screenHeight.coerceIn(240, 4320),
            hdr.filter { it in HDR }.distinct(),
            video.sortedWith(compareBy<Decoder> { hwRank(it) }.thenBy { VIDEO_CODECS.indexOf(it.codec) }.thenByDescending { it.bits }).take(16),
            audio.filter { it.codec in AUDIO_CODECS && it.mode in modeRank }.distinctBy { it.codec }
                .sortedBy { modeRank[it.mode] }.take(16),
        )
    }

    /**
     * A null hw flag is written as JSON null, and the container entries are constant rather than
     * probed.
     */
    fun json(r: Report): JSONObject = JSONObject()
        .put("v", 2)
        .put("platform", r.platform)
        .put("app", r.app)
        .put("screen", JSONObject().put("maxHeight", r.screenHeight).put("hdr", JSONArray(r.hdr)))
        .put("video", JSONArray(r.video.map { JSONObject().put("codec", it.codec).put("bits", it.bits).put("maxHeight", it.maxHeight).put("maxFps", it.maxFps).put("hw", it.hw ?: JSONObject.NULL) }))
        .put("audio", JSONArray(r.audio.map { JSONObject().put("codec", it.codec).put("mode", it.mode) }))
        .put("containers", JSONObject().put("mkv", "native").put("mp4", "native"))

    /**
     * A SHA-256 digest is 32 bytes and encodes to 43 characters; keeping 22 of them keeps 132
     * bits.
     */
    fun hashOf(report: JSONObject): String =
        base64Url(MessageDigest.getInstance("SHA-256").digest(canonical(report).toByteArray(Charsets.UTF_8))).take(22)

    private fun probe(context: Context, platform: String): Report? {
        // Encoders are excluded here, and this same list is reused below for the native-audio
        // check.
        val infos = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { !it.isEncoder }
        val decoders = infos.flatMap { info -> info.supportedTypes.mapNotNull { mime ->
            val codec = MIME[mime.lowercase(Locale.ROOT)] ?: return@mapNotNull null
            val caps = runCatching { info.getCapabilitiesForType(mime) }.getOrNull() ?: return@mapNotNull null
            val video = caps.videoCapabilities ?: return@mapNotNull null
            // From API 29 onward the platform's hardware flag is used; older releases fall back to
            // guessing from the codec name.
            val hw = if (Build.VERSION.SDK_INT >= 29) info.isHardwareAccelerated else !softwareByName(info.name)
            // This is true when any advertised profile is one of the 10-bit profiles that
            // profileSupported recognizes.
            val bits = caps.profileLevels.any { profileSupported(codec, it.profile) }
            // Heights are tried in descending order at 16:9, and the first supported size wins; if
            // none is supported, the codec is skipped.
            val height = listOf(2160, 1440, 1080, 720, 480, 360).firstOrNull { value ->
                val width = (value * 16 / 9).let { it - (it % 2) }
                runCatching { video.isSizeSupported(width, value) }.getOrDefault(false)
            } ?: return@mapNotNull null
            val fpsHeight = min(height, 1080)
            val fpsWidth = (fpsHeight * 16 / 9).let { it - (it % 2) }
            // The frame rate is tested at no more than 1080 lines, so a 2160 decoder is probed at
            // 1920x1080 at 60 fps.
            val maxFps = if (runCatching { video.areSizeAndRateSupported(fpsWidth, fpsHeight, 60.0) }.getOrDefault(false)) 60 else 30
            // Heights are bucketed, so 1440 reports as 1080 and 360 reports as 480.
            val maxHeight = when { height >= 2160 -> 2160; height >= 1080 -> 1080; height >= 720 -> 720; else -> 480 }
            // An 8-bit entry is always emitted, and a 10-bit twin is added when a 10-bit profile
            // was found.
            listOf(Decoder(codec, 8, hw, maxHeight, maxFps)) + if (bits) listOf(Decoder(codec, 10, hw, maxHeight, maxFps)) else emptyList()
        }.flatten() }
        val audio = AUDIO_CODECS.map { codec ->
            val mime = AUDIO_MIME.getValue(codec)
            // A decoder for the MIME type means native; passthrough is checked only when the
            // platform is "android-tv"; otherwise the codec is marked none.
            Audio(codec, when {
                infos.any { info -> info.supportedTypes.any { it.equals(mime, ignoreCase = true) } } -> "native"
                platform == "android-tv" && passthrough(context, codec) -> "passthrough"
                else -> "none"
            })
        }
        // If reading the display throws, the report assumes 1080 lines and no HDR support.
        val (screenHeight, hdr) = runCatching { screen(context) }.getOrDefault(1080 to emptyList())
        val app = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "unknown"
        return build(platform, app, screenHeight, hdr, decoders, audio)
    }

    /**
     * Profiles are matched by equality, so a profile value that combines several flags does not
     * count.
     */
    private fun profileSupported(codec: String, profile: Int) = when (codec) {
        "hevc" -> profile == HEVC_MAIN10 || profile == HEVC_MAIN10_HDR10
        "h264" -> profile == AVC_HIGH10
        "vp9" -> profile == VP9_2 || profile == VP9_2_HDR
        "av1" -> profile == AV1_MAIN10 || profile == AV1_MAIN10_HDR10
        else -> false
    }

    private fun passthrough(context: Context, codec: String): Boolean {
        // Only the five surround formats can pass through; every other codec returns false before
        // any query is made.
        val type = when (codec) {
            "ac3" -> AudioFormat.ENCODING_AC3
            "eac3" -> AudioFormat.ENCODING_E_AC3
            "dts" -> AudioFormat.ENCODING_DTS
            "dtshd" -> AudioFormat.ENCODING_DTS_HD
            "truehd" -> AudioFormat.ENCODING_DOLBY_TRUEHD
            else -> return false
        }
        // Capabilities are read with the default audio attributes, and any exception counts as
        // unsupported.
        return runCatching { AudioCapabilities.getCapabilities(context, AudioAttributes.DEFAULT, null).supportsEncoding(type) }.getOrDefault(false)
    }

    @Suppress("DEPRECATION")
    private fun screen(context: Context): Pair<Int, List<String>> {
        val display = context.getSystemService(WindowManager::class.java)!!.defaultDisplay
        val mode = display.mode
        // The shorter physical side is used, so a 3840x2160 mode gives 2160 whatever the
        // orientation.
        val screenHeight = minOf(mode.physicalWidth, mode.physicalHeight)
        // HDR types outside the four mapped constants are dropped, and a missing capability object
        // yields an empty list.
        val hdr = display.hdrCapabilities?.supportedHdrTypes?.toList()?.mapNotNull {
            when (it) {
                Display.HdrCapabilities.HDR_TYPE_HDR10 -> "hdr10"
                Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> "hdr10+"
                Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> "dv"
                Display.HdrCapabilities.HDR_TYPE_HLG -> "hlg"
                else -> null
            }
        }.orEmpty()
        return screenHeight to hdr
    }

    fun softwareByName(name: String): Boolean = name.lowercase(Locale.ROOT).let {
        // A name counts as software when it starts with a known software prefix or contains ".sw."
        // or "software".
        it.startsWith("omx.google.") || it.startsWith("c2.android.") || ".sw." in it || it.startsWith("omx.ffmpeg") || "software" in it
    }

    /**
     * Hardware ranks 0, unknown ranks 1 and software ranks 2, which puts hardware first in the
     * ascending sort in build.
     */
    private fun hwRank(decoder: Decoder): Int = if (decoder.hw == true) 0 else if (decoder.hw == null) 1 else 2

    // URL-safe base64 without padding
    fun base64Url(bytes: ByteArray): String = buildString {
        var i = 0
        while (i < bytes.size) {
            // Each group takes up to 3 bytes, and missing bytes are zero-filled into a 24-bit
            // value.
            val chunk = minOf(3, bytes.size - i)
            var value = 0
            repeat(3) { value = (value shl 8) or if (it < chunk) bytes[i + it].toInt() and 255 else 0 }
            // A group emits chunk + 1 characters, so 3 bytes give 4, 2 give 3 and 1 gives 2, with
            // no padding; a single 0xFF byte encodes as "_w".
            repeat(chunk + 1) { append(URL_SAFE[(value shr (18 - it * 6)) and 63]) }
            i += 3
        }
    }

    // Deterministic JSON text: object keys sorted, whole doubles written as integers
    fun canonical(value: Any?): String = when {
        value == null || value == JSONObject.NULL -> "null"
        // Keys are sorted by plain string order, and values recurse, so nested objects are
        // canonical too.
        value is JSONObject -> value.keys().asSequence().sorted().joinToString(",", "{", "}") { "${quote(it)}:${canonical(value.opt(it))}" }
        value is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { canonical(value.opt(it)) }
        value is String -> quote(value)
        // Only floating values go through numeric; Int and Long fall through to toString.
        value is Double || value is Float -> numeric((value as Number).toDouble())
        else -> value.toString()
    }

    /**
     * Whole values below 1e15 print without a fraction, so 2.0 becomes "2" while 1.5 and NaN keep
     * toString.
     */
    private fun numeric(value: Double): String = if (value == floor(value) && !value.isInfinite() && kotlin.math.abs(value) < 1.0E15) value.toLong().toString() else value.toString()

    private fun quote(value: String): String = buildString {
        append('"')
        for (char in value) when (char) {
            '\\' -> append("\\\\")
            '"' -> append("\\\"")
            '\b' -> append("\\b")
            '\u000C' -> append("\\f")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            else -> if (char.code < 32) append("\\u%04x".format(char.code)) else append(char)
        }
        append('"')
    }
}
