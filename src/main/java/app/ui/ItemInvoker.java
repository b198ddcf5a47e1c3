/*
 * Wraps a one-argument callback and an item as a no-argument Kotlin function, so that calling
 * invoke passes the stored item to the callback.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import tv.dorvonor.core.net.Item;

public final class ItemInvoker implements Function0 {
   public final int kind;
   public final Function1 callback;
   public final Item item;

   public ItemInvoker(Function1 callback, Item item, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.item = item;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         this.callback.invoke(this.item);
         // Function0 must return a value, so Unit.INSTANCE is returned and the callback's own
         // result is dropped.
         return Unit.INSTANCE;
      default:
         this.callback.invoke(this.item);
         return Unit.INSTANCE;
      }
   }
}
