/*
 * Captures content, modifier, state holder and frame source. Each g call forwards them to n_2.a,
 * together with the cast composer and a change mask from u0.p_2.E(1), and returns z8.p_2.a.
 */
package app.ui.compose;

import app.ui.compose.n0_2;
import app.ui.compose.n_2;

public final class ComposableWrapper implements o9.e_2 {
  public final o9.a_2 content;
  public final k1.o_2 modifier;
  public final n0_2 stateHolder;
  public final FrameSource factory;

  public ComposableWrapper(
      o9.a_2 content, k1.o_2 modifier, n0_2 stateHolder,
      FrameSource factory, int changed) {
    this.content = content;
    this.modifier = modifier;
    this.stateHolder = stateHolder;
    this.factory = factory;
  }

  @Override
  public final Object g(Object composer, Object flags) {
    final u0.e0_2 $composer = (u0.e0_2) composer;
    int $changed = u0.p_2.E(1);
    n_2.a(content,
        modifier,
        stateHolder,
        factory,
        $composer,
        $changed);
    return z8.p_2.a;
  }
}
