/*
 * Keeps the mode, size, filled flag, modifier and tint for one ComponentsKt.ToggleIcon call and
 * repeats that call from g with the composer it receives.
 */
package app.icons;

import k1.o_2;

import u0.e0_2;
import u0.p_2;

import ui.ComponentsKt;

// Restart lambda that re-invokes ComponentsKt.ToggleIcon.
public final class ToggleIconLambda implements o9.e_2 {
    public final int $mode;
    public final float $size;
    public final boolean $filled;
    public final o_2 $modifier;
    public final long $tint;

    public ToggleIconLambda(int mode, float size, boolean filled, o_2 modifier, long tint, int changed) {
        this.$mode = mode;
        this.$size = size;
        this.$filled = filled;
        this.$modifier = modifier;
        this.$tint = tint;
    }

    @Override
    public final Object g(Object composer, Object i) {
        // The final argument is p_2.E of the constant 1, so it is the same for every instance; i
        // is not read.
        ComponentsKt.ToggleIcon($mode, $size, $filled, $modifier, $tint, (e0_2) composer, p_2.E(1));
        return z8.p_2.a;
    }
}
