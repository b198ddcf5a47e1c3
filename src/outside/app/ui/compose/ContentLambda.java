/*
 * Effect body that ItemPrefetchComposable registers with u0.p_2.f. Each invocation builds a
 * LicenseRequestHelper from the item, layout state and scheduler, and stores it in the host's c
 * field. It returns a DisposeAction of kind 2 bound to that host.
 */
package app.ui.compose;

import app.runtime.DisposeAction;

import app.ui.compose.n0_2;
import app.ui.compose.y;

import i2.n1_2;

public final class ContentLambda implements o9.c_2 {
  public final n0_2 host;
  public final y item;
  public final n1_2 state;
  public final PrefetchScheduler scheduler;

  public ContentLambda(
      n0_2 host, y item, n1_2 state,
      PrefetchScheduler scheduler) {
    this.host = host;
    this.item = item;
    this.state = state;
    this.scheduler = scheduler;
  }

  @Override
  public final Object invoke(Object scope) {
    final LicenseRequestHelper helper = new LicenseRequestHelper(item, state, scheduler);
    n0_2 host = this.host;
    // This overwrites whatever helper the host held from an earlier key set.
    host.c = helper;

    return new DisposeAction(2, host);
  }
}
