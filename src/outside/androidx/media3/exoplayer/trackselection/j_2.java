/*
 * Minimal track record: level 1 when support passes under parameters.B0, else 0; pixel count for
 * ranking; and no track ever combines with another.
 */
package androidx.media3.exoplayer.trackselection;

import media.AnswerTask;
import media.FormatInfo;

import renderer.FormatUtil;

public final class j_2 extends q_2 implements Comparable {
    public final int m;
    public final int n;

    public j_2(int groupIndex, AnswerTask group, int trackIndex, m_2 parameters, int support) {
        super(groupIndex, group, trackIndex);
        this.m = FormatUtil.isSupported(support, parameters.B0) ? 1 : 0;
        FormatInfo format = this.l;
        int width = format.width;
        int pixelCount = -1;
        if (width != -1) {
            int height = format.height;
            if (height != -1) {
                // For example, 1280 by 720 gives 921600; an unknown width or height keeps -1.
                pixelCount = width * height;
            }
        }
        this.n = pixelCount;
    }

    @Override
    public final int a() {
        return this.m;
    }

    @Override
    public final boolean b(q_2 trackInfo) {
        j_2 other = (j_2) trackInfo;
        // Returns false for every pair, but the cast still throws for a non-j_2 argument.
        return false;
    }

    @Override
    public final int compareTo(Object obj) {
        j_2 other = (j_2) obj;
        // Ranks by pixel count alone, so an unknown size (-1) compares below any known one.
        return Integer.compare(this.n, other.n);
    }
}
