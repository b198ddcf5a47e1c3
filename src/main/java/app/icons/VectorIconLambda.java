package app.icons;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import ui.ComponentsKt;

// Restart lambda that re-invokes ComponentsKt.VectorIcon.
public final class VectorIconLambda implements kotlin.jvm.functions.Function2 {
    public final ImageVector $vector;
    public final float $size;
    public final long $tint;
    public final Modifier $modifier;
    public final int $changed;
    public final int $changed1;

    public VectorIconLambda(ImageVector vector, float size, long tint, Modifier modifier, int changed, int changed1) {
        this.$vector = vector;
        this.$size = size;
        this.$tint = tint;
        this.$modifier = modifier;
        this.$changed = changed;
        this.$changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composer, Object i) {
        // Only changed gets its low bit set before updateChangedFlags, so 4 becomes 5. changed1 is passed as
        // stored, and the argument i is unused.
        ComponentsKt.VectorIcon($vector, $size, $tint, $modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $changed1);
        return kotlin.Unit.INSTANCE;
    }
}
