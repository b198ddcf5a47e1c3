/*
 * Passes the value given to k through m_2.m and returns that same object unchanged.
 */
package app.animation.mapping;

import f9.g_2;

import app.billing.ui.m_2;

public final class NullCheckedMapper extends g_2 {

  public NullCheckedMapper(d9.c_2 continuation) {
    super(continuation);
  }

  @Override
  public final Object k(Object promise) {
    m_2.m(promise);
    return promise;
  }
}
