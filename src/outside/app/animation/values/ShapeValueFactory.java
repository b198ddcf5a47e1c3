/*
 * Builds an a8.f_2 of kind 1 from the inherited keyframe list b.
 */
package app.animation.values;

import app.animation.values.f_2;

import java.util.List;

public final class ShapeValueFactory extends f_2 {
  public ShapeValueFactory(int type, Object jsonReader) {
    super(type, jsonReader);
  }

  @Override public a8.f_2 createValue() {
    return new a8.f_2(1, (List) b);
  }
}
