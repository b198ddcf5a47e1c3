/*
 * Lifecycle observer for an activity whose mode picks the behaviour. Mode 0 cancels pending input
 * events on the decor view when ON_STOP arrives. Any other mode forwards every event to
 * ComponentActivity.handleLifecycleEvent.
 */
package app.dispatch;

import android.view.View;
import android.view.Window;

public final class WindowCancelObserver implements androidx.lifecycle.s_2 {
   public final ComponentActivity activity;
   public final int mode;

   @Override
   public final void c(androidx.lifecycle.u_2 owner, androidx.lifecycle.n_2 event) {
      switch (this.mode) {
         case 0:
            if (event == androidx.lifecycle.n_2.ON_STOP) {
               Window window = this.activity.getWindow();
               // The window can be null and peekDecorView returns null before the decor exists, so
               // both are checked before cancelling.
               if (window != null) {
                  View view = window.peekDecorView();
                  if (view != null) {
                     view.cancelPendingInputEvents();
                  }
               }
            }

            return;
         default:
            ComponentActivity.handleLifecycleEvent(this.activity, owner, event);
      }
   }

   public WindowCancelObserver(ComponentActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }
}
