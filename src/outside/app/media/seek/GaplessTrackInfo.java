package app.media.seek;

import extractor.TrackFormat;
import util.MathUtil;

// stores the track format, the sample count and the encoder delays
public final class GaplessTrackInfo {
    public final TrackFormat format;
    public final long sampleCount;
    public final int encoderDelay;   // number of samples to trim from the start
    public final int encoderPadding; // number of samples to trim from the end

    /**
     * The copy holds only the seven fields set below; any other field keeps whatever new
     * TrackFormat() gives it.
     */
    public GaplessTrackInfo(TrackFormat format, long sampleCount, long frameRate, long[] seekOffsets, FrameLayout layout, int encoderDelay, int encoderPadding) {
        // copy the format - this prevents any modification to the original
        TrackFormat fmt = new TrackFormat();
        fmt.version = format.version;
        fmt.mimeType = format.mimeType;
        fmt.frameSize = format.frameSize;
        fmt.sampleRate = format.sampleRate;
        fmt.channels = format.channels;
        fmt.bitrate = format.bitrate;
        fmt.samplesPerFrame = format.samplesPerFrame;
        this.format = fmt;

        this.sampleCount = sampleCount;
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
    }

    /**
     * Example: sampleCount 10 times samplesPerFrame 1152 is 11520. Minus delay 576 and padding
     * 1000 leaves 9944, and 9943 is passed to scaleLargeValue with the sample rate.
     */
    public final long getDurationUs() {
        // This is Long.MIN_VALUE + 1, returned for an unknown (-1) or zero count before any
        // arithmetic.
        if (sampleCount == -1L || sampleCount == 0) return -9223372036854775807L; // unset time
        // multiply by the format's samples per frame
        TrackFormat fmt = format;
        long total = sampleCount * fmt.samplesPerFrame;
        // subtract delays if we have them
        if (encoderDelay != -1 && encoderPadding != -1) {
            // A -1 in either trim means neither is subtracted. If the trims reach or pass the full
            // total, the unset marker is returned.
            total -= (long) (encoderDelay + encoderPadding);
        }
        // if somehow we end up at or below zero, just return the unset marker
        if (total <= 0) return -9223372036854775807L; // unset time
        // finally, scale to microseconds using the format's sample rate
        long timeUs = MathUtil.scaleLargeValue(fmt.sampleRate, total - 1);
        return timeUs;
    }
}
