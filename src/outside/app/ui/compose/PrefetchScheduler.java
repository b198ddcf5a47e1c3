/*
 * Accepts b1_2 requests. ItemPrefetchComposable gets an instance from f1_2.a or a View tag.
 */
package app.ui.compose;

import app.ui.compose.b1_2;

public interface PrefetchScheduler {
  void accept(b1_2 request);
}
