/*
 * Groups back-press handling for one owner: a CallbackRegistry that refers back to this group, an
 * optional onBack action and a Toggler built from the handler info. setEnabled pushes one flag to
 * the registry, to every registered SessionController and then to the toggler.
 */
package app.runtime;

import app.dispatch.CallbackRegistry;
import app.dispatch.SessionController;

import functions.Action;

import java.util.ArrayList;

import toggles.Toggler;

public final class BackCallbackGroup {
    public final CallbackRegistry dispatcher = new CallbackRegistry(this);
    public Action onBack;
    public final Toggler toggler;

    public BackCallbackGroup(BackHandlerInfo backHandlerInfo) {
        this.toggler = new Toggler(this, backHandlerInfo);
    }

    public final void setEnabled(boolean enabled) {
        CallbackRegistry callbackRegistry = this.dispatcher;
        callbackRegistry.isEnabled = enabled;
        ArrayList arrayList = callbackRegistry.callbacks;
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object obj = arrayList.get(i);
            i++;
            SessionController sessionController = (SessionController) obj;
            // Uses active && enabled, so enabling never reactivates a controller. Disabling turns
            // every controller off, and enabling leaves each one as it was.
            sessionController.setActive(sessionController.active && enabled);
        }
        this.toggler.setEnabled(enabled);
    }
}
