/*
 * Stores the eight arguments of one ComponentsKt.Text call so the same call can be made again
 * later; g repeats it with the composer it is handed, cast to e0_2.
 */
package app.icons;

import k1.o_2;

import u0.e0_2;
import u0.p_2;

import v2.m0_2;

import ui.ComponentsKt;

// Restart lambda that re-invokes ComponentsKt.Text.
public final class LabelLambda implements o9.e_2 {
    public final String $label;
    public final m0_2 $style;
    public final o_2 $modifier;
    public final long $color;
    public final int $maxLines;
    public final int $overflow;
    public final int $changed;
    public final int $changed1;

    public LabelLambda(String label, m0_2 style, o_2 modifier, long color, int maxLines, int overflow, int changed, int changed1) {
        this.$label = label;
        this.$style = style;
        this.$modifier = modifier;
        this.$color = color;
        this.$maxLines = maxLines;
        this.$overflow = overflow;
        this.$changed = changed;
        this.$changed1 = changed1;
    }

    @Override
    public final Object g(Object composer, Object i) {
        // $changed gets its low bit set before p_2.E, so 6 becomes 7, while $changed1 is passed
        // unchanged and the argument i is never read.
        ComponentsKt.Text($label, $style, $modifier, $color, $maxLines, $overflow, (e0_2) composer, p_2.E($changed | 1), $changed1);
        return z8.p_2.a;
    }
}
