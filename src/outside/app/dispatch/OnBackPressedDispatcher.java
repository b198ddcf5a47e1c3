/*
 * Keeps the runnable given at construction and a back-callback registry. registerDispatcher hooks
 * a platform OnBackInvokedDispatcher into that registry through two adapters.
 */
package app.dispatch;

import android.window.OnBackInvokedDispatcher;

import app.billing.ui.OnBackCallbackRegistry;
import app.billing.ui.OnBackInvokedCallbackAdapter;

public final class OnBackPressedDispatcher {

   public final Runnable onBackPressedCallback;
   public final OnBackCallbackRegistry onBackCallbacks;
   public final BooleanSinkCallback noOpCallback;


   public OnBackPressedDispatcher(Runnable onBackPressedCallback) {
      this.onBackPressedCallback = onBackPressedCallback;
      this.onBackCallbacks = new OnBackCallbackRegistry(new androidx.media3.exoplayer.trackselection.e_2(2, this));
      this.noOpCallback = new BooleanSinkCallback();
      // Adding the no-op callback here means the registry holds one callback before any caller
      // adds its own.
      this.onBackCallbacks.addCallback(this.noOpCallback);
   }

   public final void registerDispatcher(OnBackInvokedDispatcher dispatcher) {
      OnBackInvokedCallbackAdapter adapter = new OnBackInvokedCallbackAdapter(dispatcher, 0);
      OnBackCallbackRegistry callbacks = this.onBackCallbacks;
      // Both adapters wrap the same dispatcher but are built with different ints, 0 and 1000000,
      // and registered with different second arguments, 1 and 0.
      callbacks.register(adapter, 1);
      callbacks.register(new OnBackInvokedCallbackAdapter(dispatcher, 1000000), 0);
   }

}
