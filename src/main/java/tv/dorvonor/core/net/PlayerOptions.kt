package tv.dorvonor.core.net

import android.content.Context

/** On-device playback options: subtitle size and audio/subtitle sync offsets,
 *  kept in SharedPreferences. [clean] applies every rule before values are used or stored.
 *  Offsets are whole 100ms steps. */
object PlayerOptions {
    val SIZES = listOf("small", "medium", "large", "xlarge")   // closed set of keys

    const val STEP_MS = 100L
    /**
     * Limits are multiples of STEP_MS, so snapping never exceeds them.
     */
    const val AUDIO_LIMIT_MS = 15_000L
    const val SUBTITLE_LIMIT_MS = 90_000L
    const val FILE = "dorvonor-play"
    const val SIZE_KEY = "subtitle-size"
    const val AUDIO_KEY = "audio-offset-ms"
    const val SUBTITLE_KEY = "subtitle-offset-ms"

    /** Subtitle size as a percentage of the default size. */
    fun percent(size: String): Int = when (size) {
        "small" -> 75
        "large" -> 125
        "xlarge" -> 150
        else -> 100
    }

    /** Snap to a 100ms step and range-limit. */
    fun clampAudio(ms: Long) = (step(ms)).coerceIn(-AUDIO_LIMIT_MS, AUDIO_LIMIT_MS)
    /**
     * Clamps to the limit, whereas clean resets out-of-range offsets to 0.
     */
    fun clampSubtitle(ms: Long) = (step(ms)).coerceIn(-SUBTITLE_LIMIT_MS, SUBTITLE_LIMIT_MS)

    /** ONE rule set for every value that reaches persistence. Out-of-set sizes become the
     *  default; offsets beyond their limit become 0. */
    fun clean(v: Values): Values = Values(
        size = if (v.size in SIZES) v.size else "medium",
        audioOffsetMs = if (kotlin.math.abs(v.audioOffsetMs) <= AUDIO_LIMIT_MS) clampAudio(v.audioOffsetMs) else 0,
        subtitleOffsetMs = if (kotlin.math.abs(v.subtitleOffsetMs) <= SUBTITLE_LIMIT_MS) clampSubtitle(v.subtitleOffsetMs) else 0,
    )

    /**
     * Rounds half up: 150 becomes 200, -150 becomes -100, 149 becomes 100.
     */
    private fun step(ms: Long): Long = Math.round(ms / STEP_MS.toDouble()) * STEP_MS

    fun read(context: Context): Values {
        val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // Stored values also go through clean, so bad entries read back as defaults.
        return clean(Values(
            size = p.getString(SIZE_KEY, null) ?: "medium",
            audioOffsetMs = p.getLong(AUDIO_KEY, 0L),
            subtitleOffsetMs = p.getLong(SUBTITLE_KEY, 0L),
        ))
    }

    fun write(context: Context, values: Values) {
        // Cleaning before the write keeps only normalized values in the file.
        val c = clean(values)
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
            .putString(SIZE_KEY, c.size)
            .putLong(AUDIO_KEY, c.audioOffsetMs)
            .putLong(SUBTITLE_KEY, c.subtitleOffsetMs)
            .apply()
    }

    /**
     * Defaults match the fallbacks used by clean and read.
     */
    data class Values(
        val size: String = "medium",
        val audioOffsetMs: Long = 0L,
        val subtitleOffsetMs: Long = 0L,
    )
}
