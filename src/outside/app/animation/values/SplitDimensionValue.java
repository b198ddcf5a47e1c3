/*
 * Combines two separately animated components into one value. It counts as static only when both
 * components are static, and createValue pairs the values the two components create in an m_2.
 */
package app.animation.values;

import a8.m_2;

import java.util.List;

public final class SplitDimensionValue implements AnimatableValue {
  public final ShapeValueFactory first;
  public final ShapeValueFactory second;

  public SplitDimensionValue(
      ShapeValueFactory x,
      ShapeValueFactory y) {
    this.first = x;
    this.second = y;
  }

  @Override public List getKeyframes() {
    // Keyframes exist only per component, so callers must read them from first or second.
    throw new UnsupportedOperationException(
        "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override public boolean isStatic() {
    return first.isStatic() && second.isStatic();
  }

  @Override public a8.e_2 createValue() {
    return new m_2(first.createValue(), second.createValue());
  }
}
