/*
 * Produces an i2.q0_2 for a given e0_2 context and long size.
 */
package app.ui.compose;

import app.ui.compose.e0_2;

public interface FrameSource {
  i2.q0_2 createFrame(e0_2 context, long size);
}
