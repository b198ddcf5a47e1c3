/*
 * Composable callback for a section heading, where kind 0 renders SocialScreens.SectionTitle and
 * any other kind SectionTitleSpaced, both with the same name and value.
 */
package app.screens;

import functions.Function2;
import lang.Unit;
import runtime.Composer;
import runtime.RecomposeScopeImplKt;

public final class NamedInvoke implements Function2 {
    public final String name;
    public final Integer value;
    public final int flags;
    public final int kind;

    /**
     * Only kind, name, value and flags are kept; the third parameter is not stored.
     */
    public NamedInvoke(String name, Integer value, int ignored, int flags, int kind) {
        this.kind = kind;
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        switch (this.kind) {
            case 0:
                // flags travels as a separate trailing argument rather than being merged into the
                // changed flags, which are always built from 1.
                SocialScreens.SectionTitle(this.name, this.value, composer, RecomposeScopeImplKt.updateChangedFlags(1), this.flags);
                break;
            default:
                SocialScreens.SectionTitleSpaced(this.name, this.value, composer, RecomposeScopeImplKt.updateChangedFlags(1), this.flags);
                break;
        }
        return Unit.INSTANCE;
    }
}
