/*
 * Ranks a track by whether it is supported and whether selection flag bit 1 is set.
 */
package androidx.media3.exoplayer.trackselection;

import collect.ComparisonChain;

import media.FormatInfo;

import renderer.FormatUtil;

public final class k implements Comparable {
    public final boolean i;
    public final boolean j;

    public k(FormatInfo format, int support) {
        this.i = (format.selectionFlags & 1) != 0;
        this.j = FormatUtil.isSupported(support, false);
    }

    @Override
    public final int compareTo(Object obj) {
        k other = (k) obj;
        // Support is compared first; the flag decides only between tracks with equal support.
        return ComparisonChain.START.compareBoolean(this.j, other.j).compareBoolean(this.i, other.i).result();
    }
}
