/*
 * Cleans up Compose-side state when an effect leaves the composition: dispose() switches on the
 * kind given at construction and casts the stored target to the type that kind expects. Kinds 6,
 * 12 and 14 to 17 each reset or release one object. Every other kind treats the target as a
 * CheckoutController and cancels its refresh job if one is set. A target whose type doesn't match
 * its kind makes dispose() throw ClassCastException.
 */
package app.runtime;

import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;

import app.account.CheckoutController;
import app.account.DevicePairingPoller;
import app.account.IdlePairingState;
import app.actions.PlayerLauncher;
import app.player.ProfileState2;
import app.player.VolumeKeySettings;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Job;

import trailer.TrailerPlayer;

// Dispose callbacks, picked by kind.
// The kinds that dispose library state under names no file or library defines (0-5, 7-11, 13) stay
// out (src/outside/app/runtime/DisposeAction.java, see the README); here they fall to the default.
public final class DisposeAction implements DisposableEffectResult {
    /**
     * Chooses the branch in dispose(); nothing checks its range, so an unlisted value runs the
     * CheckoutController branch.
     */
    public final int kind;
    /**
     * Only kind 6 checks for null; for kinds 12 and 14 to 17 and the default branch, a null target
     * throws NullPointerException inside dispose().
     */
    public final Object target;

    public DisposeAction(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void dispose() {
        switch (this.kind) {
            case 6:
                VolumeKeySettings volumeKeySettings = (VolumeKeySettings) this.target;
                if (volumeKeySettings != null) {
                    // Marks the settings not ready and then turns off back handling in their
                    // shared state, so volume keys stop being routed there after disposal.
                    volumeKeySettings.ready = false;
                    volumeKeySettings.state.setBackEnabled(false);
                    return;
                }
                return;
            case 12:
                ((Function0) this.target).invoke();
                return;
            case 14:
                ((TrailerPlayer) this.target).play(null, false, true);
                return;
            case 15:
                WebView webView = (WebView) this.target;
                webView.stopLoading();
                // stopLoading halts any load in progress, and the blank page drops the current
                // content. destroy() comes last because a WebView may not be used after it is
                // destroyed.
                webView.loadUrl("about:blank");
                webView.destroy();
                return;
            // Reads the launcher currently held in the profile's reference and clears its profile
            // id; a value that isn't a PlayerLauncher fails the cast.
            case 16:
                ((PlayerLauncher) ((ProfileState2) this.target).getLauncherRef().getValue()).setProfileId(null);
                return;
            case 17:
                DevicePairingPoller devicePairingPoller = (DevicePairingPoller) this.target;
                // The device code and resume time are cleared before the poller is put back to the
                // idle state, so no stale code survives into the next pairing.
                devicePairingPoller.setDeviceCode(null);
                devicePairingPoller.setResumeAt(null);
                devicePairingPoller.setState(IdlePairingState.INSTANCE);
                return;
            default:
                Job refreshJob = ((CheckoutController) this.target).getRefreshJob();
                if (refreshJob != null) {
                    // A null cause makes the job use a default CancellationException. With no
                    // refresh job set, there is nothing to cancel and dispose() just returns.
                    refreshJob.cancel((CancellationException) null);
                    return;
                }
                return;
        }
    }
}
