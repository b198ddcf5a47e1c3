/*
 * An OnBackCallback whose onChanged ignores every boolean it receives.
 */
package app.dispatch;

import app.billing.ui.OnBackCallback;

public final class BooleanSinkCallback extends OnBackCallback {
   public BooleanSinkCallback() {
   }

   @Override
   public final void onChanged(boolean value) {
   }
}
