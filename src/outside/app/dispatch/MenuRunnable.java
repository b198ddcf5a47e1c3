/*
 * Runs one activity action chosen by mode: 0 calls ComponentActivity.runDefault, and any other
 * mode invalidates the activity's options menu.
 */
package app.dispatch;

public final class MenuRunnable implements Runnable {
   public final ComponentActivity owner;
   public final int mode;

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            ComponentActivity.runDefault(this.owner);
            return;
         default:
            this.owner.invalidateMenu();
      }
   }

   public MenuRunnable(ComponentActivity owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }
}
