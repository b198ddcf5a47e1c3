/*
 * When invoked, it builds back-handling objects for an activity, chosen by kind. Kind 0 registers
 * a new BackCallback with the activity's back-dispatcher registry and returns it. Any other kind
 * returns a new OnBackPressedDispatcher wrapping a ScrollToEndTask of kind 6.
 */
package app.dispatch;

import base.BaseActivity;

import callbacks.BackCallback;

import functions.Action;

import tasks.ScrollToEndTask;

public final class BackDispatcherProvider implements Action {
    public final int kind;
    public final BaseActivity activity;

    public BackDispatcherProvider(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                BackCallback cb = new BackCallback();
                activity.getOnBackPressedDispatcher().registry.register(cb);
                return cb;
            default:
                return new OnBackPressedDispatcher(new ScrollToEndTask(6, activity));
        }
    }
}
