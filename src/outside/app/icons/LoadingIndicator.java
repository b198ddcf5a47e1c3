/*
 * Draws an animated loading icon whose layer is driven by a progress value. The progress runs
 * endlessly between 0 and 1 and reverses at each end. animateIndicator stores the transition, the
 * progress value, a side effect, a disposable effect and a layer callback in the composer's
 * remembered slots. It then sizes the shared icon, applies the layer and draws the icon with a
 * tint taken from the current color scheme. When the composer can skip, the body is bypassed. The
 * restart scope is handed a MotionLambda of kind 0, which calls animateIndicator again with the
 * same arguments.
 */
package app.icons;

import animation.AnimateKt;
import animation.AnimatedValue;
import animation.LifecycleObserverBase;
import animation.RepeatSpec;
import animation.RepeatStyle;
import animation.RepeatingTransition;
import animation.TimedSpec;

import app.actions.EffectLambda;

import app.billing.ui.BillingUiKt;

import app.browse.MultiLambda;

import app.runtime.GraphicsLambda;
import app.runtime.ValueProvider;

import compose.Composer;
import compose.ComposerKt;
import compose.ComposerSentinels;
import compose.EmptyKey;
import compose.ScopeUpdate;

import foundation.BorderKt;

import functions.Action;
import functions.Callback1;

import graphics.ColorValues;
import graphics.LayerModifiers;
import graphics.TintFilter;

import lang.LazyValue;

import layout.ModifierFactory;

import theme.AppColors;
import theme.AppColorsLocal;
import theme.ColorMode;

import tv.dorvonor.core.ui.LowEnd;

import ui.Modifier;

import vector.VectorIcon;

public abstract class LoadingIndicator {

    /**
     * The icon is built once, on the first getValue, through a synchronized lazy, and every call
     * of animateIndicator then reuses it.
     */
    public static final LazyValue lazyIndicatorPaint = BillingUiKt.createSynchronizedLazy(new ValueProvider(26));

    public static final void animateIndicator(float indicatorScale, Modifier modifier, Composer composer, int $changed){
        composer.startRestartGroup(1336739088);
        // Packs change state into $changed1: bits 1–2 hold 0x4 if indicatorScale changed or 0x2 if
        // not, and bits 4–5 hold 0x20 or 0x10 for modifier; these are ORed with the caller's bits.
        int $changed1 = (composer.changed(indicatorScale) ? 0x4 : 0x2) | $changed | (composer.changed(modifier) ? 0x20 : 0x10);
        // Skipping is allowed only when the masked bits equal 0x12, meaning both parameters are
        // reported unchanged and bit 0 is clear; for example, 0x2|0x10 with bit 0 unset gives 0x12
        // and takes the skip branch.
        if (composer.shouldExecute($changed1 & 0x1, ($changed1 & 0x13) != 0x12)) {
            AppColors app_colors = (AppColors) composer.consume(AppColorsLocal.LOCAL_COLORS);
            boolean reducedMotion = ((LowEnd) composer.consume(AppColorsLocal.LOCAL_LOW_END)).getReducedMotion();
            // Remembered slots are read back in call order, so the sequence of rememberedValue and
            // updateRememberedValue calls below must stay the same on every composition.
            Object transitionObj = composer.rememberedValue();
            EmptyKey empty = ComposerSentinels.EMPTY;
            if (transitionObj == empty) {
                transitionObj = new RepeatingTransition();
                composer.updateRememberedValue(transitionObj);
            }
            RepeatingTransition transition = (RepeatingTransition) transitionObj;
            // Runs the transition on every composition, including compositions where the
            // remembered instance was reused.
            transition.run(0, composer);
            // Endless 0 -> 1 -> 0 progress that drives the indicator's layer.
            TimedSpec timedSpec = AnimateKt.timedSpec(800, 2, LifecycleObserverBase.DEFAULT);
            RepeatStyle repeatStyle = RepeatStyle.Reverse;
            RepeatSpec maybe_anim_spec = new RepeatSpec(timedSpec, repeatStyle, 0);
            Float f_start = 0.0F;
            Float f_end = 1.0F;
            Object progressObj = composer.rememberedValue();
            if (progressObj == empty) {
                // Created only on first composition, animating from 0 to 1 under the reversing,
                // repeating spec.
                progressObj = new AnimatedValue(transition, f_start, f_end, maybe_anim_spec);
                composer.updateRememberedValue(progressObj);
            }
            AnimatedValue anim_progress = (AnimatedValue) progressObj;
            boolean specChanged = composer.changedInstance(maybe_anim_spec);
            Object effectObj = composer.rememberedValue();
            // The effect is rebuilt whenever the spec instance differs from the one recorded at
            // this position, or when the slot is still empty.
            if (specChanged || effectObj == empty) {
                EffectLambda effect = new EffectLambda(f_start, anim_progress, f_end, maybe_anim_spec, 3);
                composer.updateRememberedValue(effect);
                effectObj = effect;
            }
            ComposerKt.sideEffect((Action) effectObj, composer);
            boolean transitionChanged = composer.changedInstance(transition);
            Object disposableObj = composer.rememberedValue();
            if (transitionChanged || disposableObj == empty) {
                // This callback is keyed on the transition instance, and the disposable effect
                // below is keyed on anim_progress.
                disposableObj = new MultiLambda(21, transition, anim_progress);
                composer.updateRememberedValue(disposableObj);
            }
            ComposerKt.disposableEffect(anim_progress, (Callback1) disposableObj, composer);
            VectorIcon icon = (VectorIcon) LoadingIndicator.lazyIndicatorPaint.getValue();
            // The second size argument is 48/56 of the first; for example, a scale of 56 gives 56
            // by 48.
            Modifier sized = ModifierFactory.size(modifier, indicatorScale, 48.0F * indicatorScale / 56.0F);
            boolean layerChanged = composer.changed(reducedMotion) | composer.changed(anim_progress);
            Object layerObj = composer.rememberedValue();
            // The layer callback is rebuilt when reducedMotion or the progress object changes, so
            // motion settings reach the layer without a new icon.
            if (layerChanged || layerObj == empty) {
                layerObj = new GraphicsLambda(reducedMotion, anim_progress);
                composer.updateRememberedValue(layerObj);
            }
            Modifier layered = LayerModifiers.layer(sized, (Callback1) layerObj);
            // In ROOM mode the tint is the neutral color, and in every other mode it is the
            // scheme's accent.
            long tint = app_colors.mode == ColorMode.ROOM ? ColorValues.NEUTRAL : app_colors.accent;
            BorderKt.drawIcon(icon, layered, new TintFilter(tint, 5), composer, 48);
        } else {
            // Skipping leaves the previous output and every remembered slot untouched.
            composer.skipToGroupEnd();
        }
        ScopeUpdate scope = composer.endRestartGroup();
        // A null scope means no restart is registered, so only a non-null scope gets the
        // re-invoking block.
        if (scope != null) {
            scope.block = new MotionLambda(indicatorScale, modifier, $changed, 0);
        }
    }
}
