/*
 * Holds two ints, first and second, fixed at construction.
 */
package app.dispatch;

import functions.Callback1;

public final class IntPair {
   public final int second;
   public final int first;

   public IntPair(int first, int second, Callback1 callback) {
      this.first = first;
      this.second = second;
   }
}
