package app.icons;

import k1.o_2;

import u0.e0_2;
import u0.p_2;

import ui.ComponentsKt;

// Restart lambda that re-invokes ComponentsKt.VectorIcon.
public final class VectorIconLambda implements o9.e_2 {
    public final x1.f_2 $vector;
    public final float $size;
    public final long $tint;
    public final o_2 $modifier;
    public final int $changed;
    public final int $changed1;

    public VectorIconLambda(x1.f_2 vector, float size, long tint, o_2 modifier, int changed, int changed1) {
        this.$vector = vector;
        this.$size = size;
        this.$tint = tint;
        this.$modifier = modifier;
        this.$changed = changed;
        this.$changed1 = changed1;
    }

    @Override
    public final Object g(Object composer, Object i) {
        // Only changed gets its low bit set before p_2.E, so 4 becomes 5. changed1 is passed as
        // stored, and the argument i is unused.
        ComponentsKt.VectorIcon($vector, $size, $tint, $modifier, (e0_2) composer, p_2.E($changed | 1), $changed1);
        return z8.p_2.a;
    }
}
