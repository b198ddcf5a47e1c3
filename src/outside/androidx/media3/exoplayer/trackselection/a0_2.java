/*
 * Holds one renderer and one selection per index, plus a track state and an extra info object,
 * with the count kept in a.
 */
package androidx.media3.exoplayer.trackselection;

import java.util.Objects;

import media.TrackState;

import renderer.Renderer;

public final class a0_2 {
    public final int a;
    public final TrackState d;
    public final Object e;
    public final v_2[] c;
    public final Renderer[] b;

    public a0_2(Renderer[] renderers, v_2[] selections, TrackState trackState, Object info) {
        android.support.v4.media.session.b_2.r(renderers.length == selections.length);
        this.b = renderers;
        // Only the selections array is cloned, so later writes to the caller's array do not reach
        // this object; the renderers array is kept as passed.
        this.c = (v_2[]) selections.clone();
        this.d = trackState;
        this.e = info;
        this.a = renderers.length;
    }

    public final boolean a(a0_2 other, int rendererIndex) {
        if (other == null) {
            return false;
        }
        // Objects.equals lets a null renderer or selection match another null at the same index.
        return Objects.equals(this.b[rendererIndex], other.b[rendererIndex]) && Objects.equals(this.c[rendererIndex], other.c[rendererIndex]);
    }

    public final boolean b(int rendererIndex) {
        // An index counts as having a renderer only when its slot is non-null.
        return this.b[rendererIndex] != null;
    }
}
