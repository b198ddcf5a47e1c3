/*
 * Contract for values that expose keyframes, a static flag and an a8.e_2 builder.
 */
package app.animation.values;

import java.util.List;

public interface AnimatableValue {
  List getKeyframes();

  boolean isStatic();

  a8.e_2 createValue();
}
