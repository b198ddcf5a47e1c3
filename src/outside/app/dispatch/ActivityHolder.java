/*
 * Exposes a ComponentActivity wherever a ResultOwner is expected.
 */
package app.dispatch;

import results.ResultOwner;

public final class ActivityHolder implements ResultOwner {
   public final ComponentActivity activity;

   public ActivityHolder(ComponentActivity activity) {
      this.activity = activity;
   }
}
