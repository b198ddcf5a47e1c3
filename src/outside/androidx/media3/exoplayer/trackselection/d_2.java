/*
 * Filter adapter that passes each FormatInfo, with the stored selector and parameters, to s_2.a.
 */
package androidx.media3.exoplayer.trackselection;

import filtering.Filter;

import media.FormatInfo;

public final class d_2 implements Filter {
    public final s_2 i;
    public final m_2 j;

    public d_2(s_2 selector, m_2 parameters) {
        this.i = selector;
        this.j = parameters;
    }

    @Override
    public final boolean apply(Object obj) {
        m_2 parameters = this.j;
        // Input that is not a FormatInfo throws ClassCastException.
        FormatInfo format = (FormatInfo) obj;
        return s_2.a(this.i, parameters, format);
    }
}
