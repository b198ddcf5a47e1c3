/*
 * Adapts three composable calls to a Function2 that takes a Composer and an Integer: invoke()
 * switches on kind and passes the stored flag, the target and a computed key. Kind 0 dispatches an
 * Action, kind 1 matches a TextFieldValue, and any other kind renders the plans entry with a
 * String target. Every branch returns Unit.
 */
package app.runtime;

import app.plans.PlansUiKt;
import app.tasks2.KeyMatcher;

import composition.Composer;
import composition.ComposerKt;

import dispatchers.Dispatcher;

import functions.Action;
import functions.Function2;

import lang.Unit;

import text.TextFieldValue;

public final class PairAction implements Function2 {
    public final int kind;
    public final boolean flag;
    public final Object target;

    /**
     * Always builds the kind 1 text-field variant; the changed argument is not kept.
     */
    public PairAction(TextFieldValue textFieldValue, boolean flag, int changed) {
        this.kind = 1;
        this.target = textFieldValue;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                Action action = (Action) this.target;
                // first must be a Composer and second a non-null Integer. The getClass call that
                // follows only forces that null check, and the Integer's value is never used.
                Composer composer = (Composer) first;
                ((Integer) second).getClass();
                int keyOf = ComposerKt.keyOf(49);
                Dispatcher.dispatch(this.flag, action, composer, keyOf);
                break;
            case 1:
                TextFieldValue textFieldValue = (TextFieldValue) this.target;
                Composer composer2 = (Composer) first;
                ((Integer) second).getClass();
                int keyOf2 = ComposerKt.keyOf(1);
                KeyMatcher.match(textFieldValue, this.flag, composer2, keyOf2);
                break;
            default:
                String str = (String) this.target;
                Composer composer3 = (Composer) first;
                ((Integer) second).getClass();
                int keyOf3 = ComposerKt.keyOf(1);
                PlansUiKt.plansEntry(this.flag, str, composer3, keyOf3);
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * General constructor: the kind picks the branch in invoke(), so the target must match it
     * (Action for 0, TextFieldValue for 1, String otherwise). changed is ignored.
     */
    public PairAction(boolean flag, Object target, int changed, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
    }
}
