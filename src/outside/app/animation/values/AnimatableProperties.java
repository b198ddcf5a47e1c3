/*
 * Holds a fixed bundle of animatable property values (start, end, path, x, y, z, size and
 * rotation) with an owner reference, as final fields set once by the twelve-argument constructor.
 * The no-argument constructor leaves every one of those fields null. As an f8.b_2, its a method
 * returns null for any layer, context and builder, so it yields no z7.c_2.
 */
package app.animation.values;

import x7.k;

public final class AnimatableProperties implements f8.b_2 {
  public final e5.d_2 owner;
  public final AnimatableValue value;
  public final ValueFactory startFactory;
  public final ShapeValueFactory startValue;
  public final ValueFactory endFactory;
  public final ShapeValueFactory endValue;
  public final ShapeValueFactory pathValue;
  public final ShapeValueFactory xValue;
  public final ShapeValueFactory yValue;
  public final ShapeValueFactory zValue;
  public final ShapeValueFactory sizeValue;
  public final ShapeValueFactory rotationValue;

  public boolean dirty = false;

  public AnimatableProperties() {
    this(null, null, null, null, null, null, null, null, null, null, null, null);
  }

  public AnimatableProperties(
      e5.d_2 owner,
      AnimatableValue start,
      ValueFactory startFactory,
      ShapeValueFactory end,
      ValueFactory endFactory,
      ShapeValueFactory endValue,
      ShapeValueFactory pathValue,
      ShapeValueFactory x,
      ShapeValueFactory y,
      ShapeValueFactory z,
      ShapeValueFactory size,
      ShapeValueFactory rotation) {
    this.owner = owner;
    this.value = start;
    this.startFactory = startFactory;
    // Arguments are stored by position. The parameter named end lands in startValue, and start
    // lands in value.
    this.startValue = end;
    this.endFactory = endFactory;
    this.endValue = endValue;
    this.pathValue = pathValue;
    this.xValue = x;
    this.yValue = y;
    this.zValue = z;
    this.sizeValue = size;
    this.rotationValue = rotation;
  }

  @Override
  public final z7.c_2 a(k layer, x7.a_2 context, g8.a_2 builder) {
    return null;
  }
}
