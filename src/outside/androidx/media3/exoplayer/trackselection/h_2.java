/*
 * Builds one i_2 per track of a group, all sharing one d_2 filter and the renderer index stored
 * for that group.
 */
package androidx.media3.exoplayer.trackselection;

import collect.EmptyCodecList;
import collect.ImmutableListBuilder;
import collect.MediaCodecListBuilder;

import media.AnswerTask;

public final class h_2 implements p_2 {
    public final s_2 i;
    public final m_2 j;
    public final boolean k;
    public final int[] l;

    public h_2(s_2 selector, m_2 parameters, boolean allowAdaptive, int[] rendererIndices) {
        this.i = selector;
        this.j = parameters;
        this.k = allowAdaptive;
        this.l = rendererIndices;
    }

    @Override
    public final EmptyCodecList g(int groupIndex, AnswerTask group, int[] support) {
        m_2 parameters = this.j;
        // A new filter is created for each call and shared by every track of the group.
        d_2 filter = new d_2(this.i, parameters);
        // l is read by group position, so it must cover every group index passed in.
        int rendererIndex = this.l[groupIndex];
        MediaCodecListBuilder builder = ImmutableListBuilder.builder();
        for (int i3 = 0; i3 < group.length; i3++) {
            builder.add(new i_2(groupIndex, group, i3, parameters, support[i3], this.k, filter, rendererIndex));
        }
        return builder.build();
    }
}
