/*
 * Passes the value given to k through m_2.m and returns that same value unchanged.
 */
package app.animation.mapping;

import d9.h_2;

import app.billing.ui.m_2;

public final class NullCheckedHolderMapper extends f9.c_2 {

  public NullCheckedHolderMapper(d9.c_2 param, h_2 holder) {
    super(param, holder);
  }

  @Override
  public final Object k(Object x) {
    m_2.m(x);
    return x;
  }
}
