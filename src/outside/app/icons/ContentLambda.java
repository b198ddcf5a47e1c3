/*
 * Deferred composable call that, when invoked with a Composer and a changed value, forwards its
 * captured arguments to ProfileViews.render or to ImageViews.render. The constructor that ran
 * fixes kind, and kind picks the branch: 0 for a Profile target and 1 for a String source. Each
 * branch reads the incoming changed value but does not use it. Instead, each branch derives the
 * callee's flags from the captured flags with bit 0 set.
 */
package app.icons;

import compose.Composer;
import compose.ComposerKt;

import functions.Function2;

import images.ImageViews;

import lang.Unit;

import profile.ProfileViews;

import tv.dorvonor.core.net.Profile;

import ui.Modifier;

public final class ContentLambda implements Function2{
    public final int kind;
    public final String label;
    public final float scale;
    public final Modifier modifier;
    /**
     * Holds a Profile when kind is 0 and a String source otherwise; invoke casts by kind, so the
     * two must stay paired.
     */
    public final Object target;
    public final int flags;

    public ContentLambda(String text, float size, Modifier mod, String source, int changedFlags) {
        kind = 1;
        label = text;
        scale = size;
        modifier = mod;
        target = source;
        flags = changedFlags;
    }

    //profile
    public ContentLambda(Profile p, String prefix, float radius, Modifier modifier, int flags) {
        this.kind = 0;
        target = p;
        label = prefix;
        scale = radius;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                Profile profile = (Profile) target;
                Composer composer = (Composer)composerArg;
                ((Number)changedArg).intValue();
                // Bit 0 is set before updateChangedFlags, and the callee gets flags derived from
                // the captured value, not from changedArg.
                int updatedFlags = ComposerKt.updateChangedFlags(flags | 1);
                ProfileViews.render(profile, label, scale, modifier, composer, updatedFlags);
                break;
            }
            // Every kind other than 0 reaches this branch, so target must be a String here or the
            // cast throws.
            default: {
                String source = (String) target;
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int updatedFlags = ComposerKt.updateChangedFlags(flags | 1);
                ImageViews.render(label, scale, modifier, source, composer, updatedFlags);
            }
        }
        return Unit.INSTANCE;
    }
}
