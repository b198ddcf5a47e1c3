package app.media.seek;

import android.support.v4.media.session.b_2;
import extractor.SeekPoint;
import extractor.SeekPoints;
import util.MathUtil;

// Seek map driven by a table of 100 positions, each scaled to the range 0..256.
public final class VbrSeekMap implements SeekMap {
    public final int bitrateEstimate;
    public final long dataSize;
    public final long durationUs;
    public final long endOffset;
    public final int headerSize;
    public final long[] seekTable;   // null when the stream is not seekable
    public final long startOffset;

    /**
     * A dataSize of -1 marks an unknown size, and endOffset is then -1 too rather than startOffset
     * - 1.
     */
    public VbrSeekMap(long startOffset, int headerSize, long durationUs, long dataSize, long[] seekTable) {
        this.startOffset = startOffset;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.bitrateEstimate = b_2.E(dataSize - (long) headerSize, durationUs);
        this.dataSize = dataSize;
        this.seekTable = seekTable;
        this.endOffset = dataSize != -1L ? startOffset + dataSize : -1L;
    }

    @Override
    public final boolean isSeekable() {
        // Seekability depends only on the table being present, not on the duration or the size.
        return this.seekTable != null;
    }

    @Override
    public final int getBitrate() {
        return this.bitrateEstimate;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    // handle seeking with the VBR seek table - the table is a 100-entry mapping of percentage to position in the file
    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        if (!isSeekable()) {
            // if we don't have a seek table, just return the start of the data
            long offset = this.startOffset + (long) this.headerSize;
            // Time zero maps to the first byte after the header.
            SeekPoint point = new SeekPoint(0L, offset);
            return new SeekPoints(point, point);
        }
        // get the time, clamped to the duration
        long timeUsClamped = MathUtil.clamp(timeUs, 0L, this.durationUs);
        // calculate the percentage (0 to 100) based on the time
        double positionPercent = timeUsClamped * 100.0 / (double) this.durationUs;
        // durationUs must be above zero, since the percentage above divides by it.
        double seekTablePercent;
        if (positionPercent <= 0.0) {
            // below zero, so we use zero
            seekTablePercent = 0.0;
        } else if (positionPercent >= 100.0) {
            // above 100, so we use the max (256)
            seekTablePercent = 256.0;
        } else {
            // in between, so we interpolate between the two seek table entries we're between
            int lowerIndex = (int) positionPercent;
            // The cast truncates, so a percentage strictly between 0 and 100 gives index 0 to 99,
            // and the table needs 100 entries.
            long[] table = this.seekTable;
            double lowerValue = (double) table[lowerIndex];
            double upperValue;
            // There is no entry 100, so entry 99 interpolates toward 256, the end of the data.
            if (lowerIndex == 99) {
                // last entry, use max
                upperValue = 256.0;
            } else {
                // otherwise read the next table entry
                upperValue = (double) ((long) this.seekTable[lowerIndex + 1]);
            }
            // linear interpolation between the two values
            double fraction = positionPercent - (double) lowerIndex;
            // Example: 37.5% reads entries 37 and 38. With values 90 and 100 the result is 90 + 10
            // × 0.5 = 95.
            seekTablePercent = lowerValue + ((upperValue - lowerValue) * fraction);
        }
        // convert the seek table percent back to a byte position in the file
        // then clamp it between the start of the data (past the header) and the end of the data
        long dataOffset = MathUtil.clamp(Math.round((seekTablePercent / 256.0d) * (double) this.dataSize), (long) this.headerSize, this.dataSize - 1);
        // add the start offset to get the actual file position
        long fileOffset = this.startOffset + dataOffset;
        // Continuing with dataSize 25600: 95 / 256 × 25600 = 9500, kept between headerSize and
        // dataSize - 1, then startOffset is added. The point carries the clamped time, not the
        // requested one.
        SeekPoint point = new SeekPoint(timeUsClamped, fileOffset);
        return new SeekPoints(point, point);
    }

    // compute the timestamp at a given file offset using the seek table
    @Override
    public final long getTimeUs(long position) {
        // convert the file offset to a position relative to the start of the data
        long relativePosition = position - this.startOffset;
        // Positions at or before the end of the header, and every position in an unseekable
        // stream, map to time 0.
        if (isSeekable() && relativePosition > ((long) this.headerSize)) {
            long[] table = this.seekTable;
            // This reverses the seek mapping: 9500 of 25600 bytes gives 95.0, which is truncated
            // to 95 for the floor search. That search needs the table values in ascending order.
            double seekTableEntry = (relativePosition * 256.0) / ((double) this.dataSize);
            // binary search in the seek table to find the two entries we're between
            int lowerIndex = MathUtil.binarySearchFloor(table, (long) seekTableEntry, true);
            // the timestamp for the lower entry
            long lowerTimeUs = (this.durationUs * ((long) lowerIndex)) / 100;
            // the seek table value for the lower entry
            long lowerSeekValue = table[lowerIndex];
            // timestamp for the next entry
            long upperTimeUs = (this.durationUs * ((long) (lowerIndex + 1))) / 100;
            long upperSeekValue;
            if (lowerIndex == 99) {
                // no next entry, use max
                upperSeekValue = 256;
            } else {
                // otherwise get the next entry
                upperSeekValue = (long) table[lowerIndex + 1];
            }
            double fraction;
            if (lowerSeekValue == upperSeekValue) {
                // dont divide by zero
                fraction = 0.0d;
            } else {
                // fraction of the way between the two entries
                fraction = (seekTableEntry - (double) lowerSeekValue) / ((double) (upperSeekValue - lowerSeekValue));
            }
            // linear interpolation to find the exact timestamp
            double interp = (double) (upperTimeUs - lowerTimeUs);
            // Example: entries 37 and 38 with values 90 and 100, and durationUs 100,000,000, give
            // a fraction of 0.5 and a result of 37,000,000 + 500,000 = 37,500,000.
            return lowerTimeUs + Math.round(interp * fraction);
        }
        return 0;
    }

    @Override
    public final long getEndTimeUs() {
        return this.endOffset;
    }
}
