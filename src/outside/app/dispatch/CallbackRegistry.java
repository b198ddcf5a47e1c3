/*
 * Holds a plain list and a copy-on-write list of callbacks plus an enabled flag. The owner
 * constructors set kind 0 with enabled true for a CallbackOwner, or kind 1 with enabled false for
 * a BackCallbackGroup.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.runtime.BackCallbackGroup;
import owners.CallbackOwner;

public final class CallbackRegistry {
   public int kind;
   public Object owner;
   public boolean enabled;
   public final ArrayList callbacks;
   public final CopyOnWriteArrayList concurrentCallbacks;


   public CallbackRegistry(boolean enabled) {
      this.callbacks = new ArrayList();
      this.enabled = enabled;
      this.concurrentCallbacks = new CopyOnWriteArrayList();
   }

   public CallbackRegistry(CallbackOwner owner) {
      this(true);
      this.kind = 0;
      this.owner = owner;
   }

   public CallbackRegistry(BackCallbackGroup group) {
      this(false);
      this.kind = 1;
      this.owner = group;
   }

   /**
    * refresh, onEntryAdded and onEntryRemoved have empty bodies, so calling them changes no state.
    */
   public final void refresh() {
   }

   public final void onEntryAdded(CallbackEntry entry) {}

   public final void onEntryRemoved(CallbackEntry entry) {
   }
}
