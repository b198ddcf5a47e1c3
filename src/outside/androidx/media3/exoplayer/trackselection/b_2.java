/*
 * Selection over a chosen subset of one group's tracks. The constructor copies the formats at the
 * given track indices, sorts them with comparator g, then records in c the group index of each
 * sorted format, so position i of d and c refer to the same track. The accessors read these arrays
 * by sorted position; many lifecycle methods do nothing.
 */
package androidx.media3.exoplayer.trackselection;

import java.util.ArrayList;
import java.util.Arrays;

import collect.ItemCollector;
import collect.MediaCodecListBuilder;

import media.AnswerTask;
import media.FormatInfo;

public final class b_2 implements v_2 {
    public final int f;
    /**
     * Cached hash code; 0 means not yet computed.
     */
    public int e;
    public final int b;
    public final AnswerTask a;
    public final FormatInfo[] d;
    public final int[] c;
    public static final c_2 g = new c_2(0);

    public b_2(int type, AnswerTask group, int[] tracks) {
        this.f = type;
        android.support.v4.media.session.b_2.B(tracks.length > 0);
        // Calling getClass() makes a null group throw a NullPointerException here.
        group.getClass();
        FormatInfo[] groupFormats = group.formats;
        this.a = group;
        int length = tracks.length;
        this.b = length;
        this.d = new FormatInfo[length];
        for (int i2 = 0; i2 < tracks.length; i2++) {
            // Each entry of tracks indexes the group's formats; an index outside the group throws
            // ArrayIndexOutOfBoundsException.
            this.d[i2] = groupFormats[tracks[i2]];
        }
        // After sorting, d no longer follows the order of tracks, so c is rebuilt by searching the
        // group instead of copying tracks; for example, if the sort puts groupFormats[2] before
        // groupFormats[0], tracks {0, 2} gives c = {2, 0}.
        Arrays.sort(this.d, g);
        this.c = new int[this.b];
        // Maps each sorted format back to its index in the group.
        int i3 = 0;
        while (true) {
            int i4 = this.b;
            if (i3 < i4) {
                int[] indices = this.c;
                FormatInfo format = this.d[i3];
                int i5 = 0;
                while (true) {
                    if (i5 >= groupFormats.length) {
                        // Cannot be reached for formats copied from the group above, so no -1 ends
                        // up in c.
                        i5 = -1;
                        break;
                    }
                    // Identity comparison: if the same format object appears twice in the group,
                    // its first index wins.
                    if (format == groupFormats[i5]) {
                        break;
                    } else {
                        i5++;
                    }
                }
                indices[i3] = i5;
                i3++;
            } else {
                long[] durations = new long[i4];
                return;
            }
        }
    }

    /**
     * Sums all durations, then gives each non-null list entry an a_2 built from that total and its
     * own duration; for durations {1, 3}, entry 0 gets (4, 1) and entry 1 gets (4, 3).
     */
    public static void l(ArrayList list, long[] relativeSelectedDurations) {
        long total = 0;
        for (long duration : relativeSelectedDurations) {
            total += duration;
        }
        for (int i = 0; i < list.size(); i++) {
            // Entries must be MediaCodecListBuilder instances, and the list may not be longer than
            // the durations array.
            ItemCollector itemCollector = (MediaCodecListBuilder) list.get(i);
            if (itemCollector != null) {
                itemCollector.add(new a_2(total, relativeSelectedDurations[i]));
            }
        }
    }

    private final void m() {
    }

    private final void o() {
    }

    private final void q(float speed) {
    }

    @Override
    public final AnswerTask a() {
        return this.a;
    }

    @Override
    public final void b(boolean active) {
    }

    @Override
    public final FormatInfo c(int index) {
        return this.d[index];
    }

    @Override
    public void d() {
        int i = this.f;
    }

    @Override
    public void disable() {
        int i = this.f;
    }

    @Override
    public final int e(int index) {
        return this.c[index];
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            b_2 other = (b_2) obj;
            // Two selections are equal only with equal groups and the same group indices in the
            // same sorted order.
            if (this.a.equals(other.a) && Arrays.equals(this.c, other.c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int f() {
        // Group index of the first format in sorted order, not of the first entry in tracks.
        return this.c[0];
    }

    @Override
    public final FormatInfo g() {
        return this.d[0];
    }

    @Override
    public void h(float playbackSpeed) {
        int i = this.f;
    }

    @Override
    public final int hashCode() {
        if (this.e == 0) {
            // Computed once and cached; a hash that happens to be 0 is recomputed on each call.
            this.e = Arrays.hashCode(this.c) + (System.identityHashCode(this.a) * 31);
        }
        return this.e;
    }

    @Override
    public final int k(int trackIndex) {
        // Linear search returning the sorted position of a group track index, or -1 when that
        // track is not in this selection.
        for (int i = 0; i < this.b; i++) {
            if (this.c[i] == trackIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int length() {
        return this.c.length;
    }

    public final void n() {
    }

    public final void p() {
    }

    public final void r(float speed) {
    }
}
