/*
 * Builds the track entries for one group: one r_2 per track, each told whether its pixel count
 * fits a limit that s_2._access$4100 computes from the viewport, or from parameters when there is
 * no viewport.
 */
package androidx.media3.exoplayer.trackselection;

import android.graphics.Point;

import collect.EmptyCodecList;
import collect.ImmutableListBuilder;
import collect.MediaCodecListBuilder;

import media.AnswerTask;
import media.FormatInfo;

public final class f_2 implements p_2 {
    public final int[] k;
    public final m_2 i;
    public final Point l;
    public final String j;

    public f_2(m_2 parameters, String trackGroupId, int[] preferredIndices, Point viewport) {
        this.i = parameters;
        this.j = trackGroupId;
        this.k = preferredIndices;
        this.l = viewport;
    }

    @Override
    public final EmptyCodecList g(int groupIndex, AnswerTask group, int[] support) {
        // Preferred index for this group, looked up by group position; k must have an entry for
        // every group index.
        int preferredIndex = this.k[groupIndex];
        m_2 parameters = this.i;
        Point point = this.l;
        // A non-null viewport overrides parameters.i and parameters.j as the size inputs;
        // parameters.l is passed either way.
        int maxPixels = s_2._access$4100(group, point != null ? point.x : parameters.i, point != null ? point.y : parameters.j, parameters.l);
        MediaCodecListBuilder builder = ImmutableListBuilder.builder();
        for (int i2 = 0; i2 < group.length; i2++) {
            FormatInfo format = group.formats[i2];
            int width = format.width;
            int height;
            int pixelCount;
            // A width or height of -1 means unknown, which leaves the pixel count at -1.
            if (width != -1 && (height = format.height) != -1) {
                pixelCount = width * height;
            } else {
                pixelCount = -1;
            }
            // Integer.MAX_VALUE turns the check off; otherwise unknown sizes fail, and for example
            // 1920 by 1080 (2073600 pixels) fits a limit of 2073600 but not one of 921600.
            boolean withinViewport = maxPixels == Integer.MAX_VALUE || pixelCount != -1 && pixelCount <= maxPixels;
            builder.add(new r_2(groupIndex, group, i2, parameters, support[i2], this.j, preferredIndex, withinViewport));
        }
        return builder.build();
    }
}
