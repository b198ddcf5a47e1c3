/*
 * Seek map over parallel arrays of byte offsets and times. A position maps to a time by searching
 * offsets, and a time maps to one or two seek points by searching timesUs.
 */
package app.media.seek;

import android.support.v4.media.session.b_2;
import extractor.SeekPoint;
import extractor.SeekPoints;
import util.MathUtil;

public final class ChunkIndex implements SeekMap {
    public final int averageBitrate;
    public final long durationUs;
    public final long endTimeUs;
    public final long[] offsets;
    public final long[] timesUs;

    public ChunkIndex(long[] offsets, long[] timesUs, long durationUs, long startTimeUs, long endTimeUs) {
        this.offsets = offsets;
        this.timesUs = timesUs;
        this.durationUs = durationUs;
        this.endTimeUs = endTimeUs;
        // Computed once from the span endTimeUs - startTimeUs together with durationUs via b_2.E,
        // and returned unchanged by getBitrate.
        this.averageBitrate = b_2.E(endTimeUs - startTimeUs, durationUs);
    }

    @Override
    public final long getTimeUs(long position) {
        // The index found in offsets is used to read timesUs, which relies on both arrays having
        // matching length and order.
        return this.timesUs[MathUtil.binarySearchFloor(this.offsets, position, true)];
    }

    @Override
    public final long getEndTimeUs() {
        return this.endTimeUs;
    }

    @Override
    public final int getBitrate() {
        return this.averageBitrate;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long[] table = this.timesUs;
        int binarySearchFloor = MathUtil.binarySearchFloor(table, timeUs, true);
        long found = table[binarySearchFloor];
        SeekPoint seekPoint = new SeekPoint(found, this.offsets[binarySearchFloor]);
        // With timesUs {0, 1000000, 2000000}, if the search returns index 1 for 1500000, then
        // 1000000 < 1500000 and index 1 is not last, so the points are entries 1 and 2. An exact
        // hit or the last entry yields the same point twice.
        if (found < timeUs && binarySearchFloor != table.length - 1) {
            int i = binarySearchFloor + 1;
            return new SeekPoints(seekPoint, new SeekPoint(table[i], this.offsets[i]));
        }
        return new SeekPoints(seekPoint, seekPoint);
    }
}
