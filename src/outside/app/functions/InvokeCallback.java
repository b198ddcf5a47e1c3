/*
 * Adapts a LifecycleObserverBase to a no-argument callback. Every mode runs the same action, and
 * invoke then returns z8.p_2.a.
 */
package app.functions;

import d6.LifecycleObserverBase;

public final class InvokeCallback implements o9.a_2 {
  public final int mode;
  public final LifecycleObserverBase action;

  public InvokeCallback(LifecycleObserverBase action, int mode) {
    this.mode = mode;
    this.action = action;
  }

  @Override
  public final Object invoke() {
    switch (mode) {
      case 0:
        action.run();
        break;
      default:
        action.run();
        break;
    }
    return z8.p_2.a;
  }
}
