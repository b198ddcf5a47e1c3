/*
 * Wraps a BackCallbackGroup; disable() switches the whole group off through setEnabled(false).
 */
package app.runtime;

import owners.OwnerRef;

public final class CallbackOwner {
    public final BackCallbackGroup backHandler;

    public CallbackOwner(OwnerRef ownerRef, BackCallbackGroup backCallbackGroup) {
        this.backHandler = backCallbackGroup;
    }

    public final void disable() {
        this.backHandler.setEnabled(false);
    }
}
