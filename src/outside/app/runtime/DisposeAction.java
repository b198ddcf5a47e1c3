/*
 * Releases library and UI objects when a composition effect ends: dispose() switches on the kind
 * fixed at construction and casts the target to the type that kind expects. The listed kinds do
 * things like unregister a launcher, detach callbacks, mark a session disposed, release text or
 * controller state, dismiss popups, remove an overlay window, reset menus or close a resource. The
 * switch has no default branch, so kinds 6, 12, 14 to 17 and any other unlisted value return
 * without doing anything.
 */
package app.runtime;

import android.view.ActionMode;
import android.webkit.WebView;

import androidx.lifecycle.k0_2;
import androidx.media3.exoplayer.trackselection.e_2;

import app.account.CheckoutController;
import app.account.DevicePairingPoller;
import app.account.IdlePairingState;
import app.actions.PlayerLauncher;
import app.player.VolumeKeySettings;
import app.ui.compose.ComposeHolder;
import app.ui.compose.ComposeSession;
import app.ui.compose.LicenseRequestHelper;
import app.ui.compose.MenuState;
import app.util2.LauncherHolder;

import composition.Disposable;
import composition.MutableState2;

import controllers.Controller;

import effects.DisposableHolder;

import flows.FlowBuilder;

import functions.Action;

import jobs.RefreshJob;

import launchers.LauncherState;

import menu.MenuHost;

import popups.OverlayView;
import popups.PopupHost;

import presenters.MenuPresenter;

import resources.ResourceHolder;
import resources.ResourceValue;

import text.TextFieldValue;

import trailer.TrailerPlayer;

// Dispose callbacks, picked by kind.
// What stays out of this file (the rest is in src/main/java/app/runtime/DisposeAction.java): the
// kinds below, which dispose library state; see the README.
public final class DisposeAction implements Disposable {
    /**
     * Selects the branch in dispose(); an unlisted value makes dispose() do nothing.
     */
    public final int kind;
    /**
     * Cast per kind, so the object passed must match the kind it is paired with.
     */
    public final Object target;

    public DisposeAction(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void dispose() {
        switch (this.kind) {
            case 0:
                // A launcher that was never set up throws rather than being skipped. Otherwise the
                // registration is removed by the key it was stored under.
                LauncherState launcherState = ((Launcher) this.target).launcher;
                if (launcherState == null) {
                    throw new IllegalStateException("Launcher has not been initialized");
                }
                launcherState.launcher.unregister(launcherState.key);
                return;
            case 1:
                ((ComposeHolder) this.target).callback = null;
                return;
            case 2:
                // Any current callback is disabled before its reference is dropped; when none is
                // set, the field is simply cleared again.
                MenuState menuState = (MenuState) this.target;
                LicenseRequestHelper licenseRequestHelper = menuState.callback;
                if (licenseRequestHelper != null) {
                    licenseRequestHelper.isEnabled = false;
                }
                menuState.callback = null;
                return;
            case 3:
                ((ComposeSession) this.target).disposed = true;
                return;
            case 4:
                ((TextFieldValue) this.target).release();
                return;
            case 5:
                MutableState2 state = (MutableState2) this.target;
                // Writes null only when a value is present, so an already empty state gets no
                // needless write.
                if (((FlowBuilder) state.getValue()) != null) {
                    state.setValue(null);
                    return;
                }
                return;
            case 7:
                ((DisposableHolder) this.target).callback.invoke();
                return;
            case 8:
                PopupHost popupHost = (PopupHost) this.target;
                // The popup is dismissed first, and only then is its state released.
                popupHost.dismiss();
                popupHost.popupState.release();
                return;
            case 9:
                OverlayView overlayView = (OverlayView) this.target;
                overlayView.disposeComposition();
                overlayView.getClass();
                k0_2.g(overlayView, null);
                // The composition is disposed before the view leaves the window manager.
                // removeViewImmediate takes the view out at once instead of on a later pass.
                overlayView.windowManager.removeViewImmediate(overlayView);
                return;
            case 10:
                MenuHost menuHost = (MenuHost) this.target;
                MenuPresenter menuPresenter = menuHost.presenter;
                // The handler and the action mode are both optional and are only called when
                // present. The presenter reset and the clearing of the action-mode reference
                // happen in every case.
                e_2 dispatchingHandler = menuPresenter.handler;
                if (dispatchingHandler != null) {
                    dispatchingHandler.j();
                }
                menuPresenter.reset();
                ActionMode actionMode = menuHost.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                menuHost.actionMode = null;
                return;
            case 11:
                // Closes the resource currently held, if any. The state itself is not cleared.
                ResourceValue resourceValue = (ResourceValue) ((ResourceHolder) this.target).state.getValue();
                if (resourceValue != null) {
                    resourceValue.close();
                    return;
                }
                return;
            // Hands release entirely to the controller.
            case 13:
                ((Controller) this.target).release();
                return;
        }
    }
}
