/*
 * Builds an a8 value from the inherited keyframe list b, choosing the class by the type code given
 * at construction. The superclass always receives 0.
 */
package app.animation.values;

import a8.h_2;
import a8.l_2;

import app.animation.values.f_2;

import java.util.List;

public final class ValueFactory extends f_2 {
  public final int type;

  public ValueFactory(int type, List keyframes) {
    super(0, keyframes);
    this.type = type;
  }

  @Override public a8.e_2 createValue() {
    // Codes 0 to 5 each pick a distinct builder. Any other code, such as 9, falls to an a8.f_2 of
    // kind 3.
    switch (type) {
      case 0:
        return new a8.f_2(0, (List) b);
      case 1:
        return new h_2(0, (List) b);
      case 2:
        return new a8.f_2(2, (List) b);
      case 3:
        return new h_2(1, (List) b);
      case 4:
        return new h_2(2, (List) b);
      case 5:
        return new l_2((List) b);
      default:
        return new a8.f_2(3, (List) b);
    }
  }
}
