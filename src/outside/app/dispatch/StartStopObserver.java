/*
 * Lifecycle observer that keeps a SessionController's started flag in step with the lifecycle:
 * ON_START sets it true and ON_STOP sets it false.
 */
package app.dispatch;

public final class StartStopObserver implements androidx.lifecycle.s_2, AutoCloseable {
   public final androidx.lifecycle.p_2 lifecycleRegistry;
   public final SessionController controller;

   public StartStopObserver(SessionController controller, OnBackPressedDispatcher dispatcher, androidx.lifecycle.p_2 lifecycleRegistry) {
      this.controller = controller;
      this.lifecycleRegistry = lifecycleRegistry;
   }

   @Override
   public final void c(androidx.lifecycle.u_2 owner, androidx.lifecycle.n_2 event) {
      androidx.lifecycle.n_2 startEvent = androidx.lifecycle.n_2.ON_START;
      SessionController controller = this.controller;
      if (event == startEvent) {
         controller.setStarted(true);
      } else if (event == androidx.lifecycle.n_2.ON_STOP) {
         controller.setStarted(false);
      }

      // ON_DESTROY is checked apart from start and stop. It removes the controller and then passes
      // this observer to the registry's b. close makes the same b call without touching the
      // controller.
      if (event == androidx.lifecycle.n_2.ON_DESTROY) {
         controller.remove();
         this.lifecycleRegistry.b(this);
      }

   }

   @Override
   public final void close() {
      this.lifecycleRegistry.b(this);
   }
}
