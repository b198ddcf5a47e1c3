/*
 * Contract for mapping between media time and byte position, plus duration, bitrate, end time and
 * seekability.
 */
package app.media.seek;

import extractor.SeekPoints;

public interface SeekMap {

    public long getDurationUs();

    public int getBitrate();

    public long getEndTimeUs();

    public long getTimeUs(long position);

    public boolean isSeekable();

    public SeekPoints getSeekPoints(long timeUs);
}
