/*
 * Deferred composable call that re-enters one of three drawing functions with captured arguments.
 * The first constructor takes its kind from the caller; kind 0 calls
 * LoadingIndicator.animateIndicator and kind 1 calls TextKt.draw, both with a size and a Modifier.
 * The second constructor sets kind 2, and any kind other than 0 or 1 calls IntRangeUtils.label
 * with a String. Neither constructor stores its flags argument, so the flags passed on come only
 * from changedArg or from a constant.
 */
package app.icons;

import app.ui.helpers.TextKt;

import compose.Composer;
import compose.ComposerKt;

import functions.Function2;

import lang.Unit;

import ui.Modifier;

import util.IntRangeUtils;

public final class MotionLambda implements Function2 {
    public final int kind;
    public final float size;
    /**
     * Holds a Modifier for kinds 0 and 1 and a String for other kinds; invoke casts it by kind.
     */
    public final Object content;

    public MotionLambda(float indicatorScale, Modifier modifier, int flags, int variant) {
        kind = variant;
        size = indicatorScale;
        content = modifier;
    }

    public MotionLambda(String label, float indicatorScale, int flags) {
        kind = 2;
        content = label;
        size = indicatorScale;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                Composer composer2 = (Composer)composerArg;
                int safeFlags = ((Number)changedArg).intValue();
                Modifier modifier = (Modifier)content;
                // ORing with 0x1 always yields 1, whether bit 0 of the incoming value is 0 or 1,
                // so only bit 0 is forwarded into updateChangedFlags.
                int baseFlags = (safeFlags & 0x1) | 0x1;
                int sizeBound = ComposerKt.updateChangedFlags(baseFlags);
                LoadingIndicator.animateIndicator(size, modifier, composer2, sizeBound);
                break;
            }
            case 1: {
                Composer composer = (Composer)composerArg;
                int flags = ((Number)changedArg).intValue();
                Modifier modifier = (Modifier) content;
                int baseFlags = (flags & 0x1) | 0x1;
                int typeMask = ComposerKt.updateChangedFlags(baseFlags);
                // Same flag derivation as case 0, but the size and Modifier go to TextKt.draw.
                TextKt.draw(size, modifier, composer, typeMask);
                break;
            }
            default: {
                Composer composer = (Composer)composerArg;
                int flags = ((Number)changedArg).intValue();
                String content = (String) this.content;
                int baseMask = 48;
                int flagsMask = 1;
                // This branch ignores the incoming value entirely and always passes 48 | 1 = 49
                // into updateChangedFlags.
                int baseFlags = flagsMask | baseMask;
                int bp = ComposerKt.updateChangedFlags(baseFlags);
                IntRangeUtils.label(content, size, composer, bp);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
