package tv.dorvonor.core.play

import android.content.Context
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ForwardingRenderer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink
import androidx.media3.exoplayer.text.TextOutput
import java.util.concurrent.atomic.AtomicLong

/** Delays audio and subtitles independently in one player, changeable without
 *  restarting:
 *    - the audio sink subtracts the audio offset from its current position
 *      (never going below zero);
 *    - the text renderers see the playback position minus the subtitle delay. */
internal class PlayerTiming {
    /**
     * Stored in microseconds and atomic because the sink and renderers read it on every call while
     * set() may run on another thread.
     */
    private val audioUs = AtomicLong(0L)
    private val subtitleUs = AtomicLong(0L)

    /**
     * Example: set(1234, -150) stores 1_200_000 µs audio and -100_000 µs subtitle, because
     * Math.round rounds -1.5 up to -1.
     */
    fun set(audioMs: Long, subtitleMs: Long) {
        // Each offset is clamped to its limit and rounded to 100 ms steps.
        audioUs.set(clamp(audioMs, AUDIO_ADVANCE_LIMIT_MS) * 1_000L)
        subtitleUs.set(clamp(subtitleMs, SUBTITLE_DELAY_LIMIT_MS) * 1_000L)
    }

    fun renderers(context: Context) = object : DefaultRenderersFactory(context) {
        override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
            DefaultAudioSink.Builder(context).run {
                setEnableFloatOutput(enableFloatOutput)
                setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                object : ForwardingAudioSink(build()) {
                    override fun getCurrentPositionUs(sourceEnded: Boolean): Long {
                        val position = super.getCurrentPositionUs(sourceEnded)
                        // The end-of-source marker passes through unshifted, since shiftAudio
                        // would otherwise floor it to 0.
                        return if (position == C.TIME_END_OF_SOURCE) position else shiftAudio(position, audioUs.get())
                    }
                }
            }

        override fun buildTextRenderers(context: Context, output: TextOutput, outputLooper: Looper, extensionRendererMode: Int, out: java.util.ArrayList<Renderer>) {
            // Only renderers appended by super from this index on are wrapped.
            val start = out.size
            super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out)
            // The text renderers added here render at the position shifted by the subtitle delay.
            for (index in start until out.size) out[index] = object : ForwardingRenderer(out[index]) {
                // A delay larger than the position yields a negative position, which is not
                // floored as audio is.
                override fun render(positionUs: Long, elapsedRealtimeUs: Long) =
                    super.render(shiftSubtitle(positionUs, subtitleUs.get()), elapsedRealtimeUs)
            }
        }
    }

    val audioOffsetMs get() = audioUs.get() / 1_000L
    val subtitleOffsetMs get() = subtitleUs.get() / 1_000L

    companion object {
        private const val AUDIO_ADVANCE_LIMIT_MS = 15_000L
        private const val SUBTITLE_DELAY_LIMIT_MS = 90_000L

        /**
         * Coerced again after rounding so a limit that is not a multiple of 100 is still never
         * exceeded.
         */
        fun clamp(value: Long, limit: Long) =
            value.coerceIn(-limit, limit).let { Math.round(it / 100.0) * 100 }.coerceIn(-limit, limit)

        /**
         * Example: position 500_000 µs with a 1_000_000 µs advance reports 0.
         */
        fun shiftAudio(position: Long, advanceUs: Long): Long =
            (position - advanceUs).coerceAtLeast(0L)

        fun shiftSubtitle(position: Long, delayUs: Long): Long =
            position - delayUs
    }
}
