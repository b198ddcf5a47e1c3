/*
 * Stateless pointer input handler, shared through INSTANCE. On each pointer input session it runs
 * an ActionDispatchLoop inside the scope's awaitPointerEventScope, then reports either suspension
 * or completion back to the caller.
 */
package app.player;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class PointerDispatcher implements PointerInputEventHandler {
    public static final PointerDispatcher INSTANCE = new PointerDispatcher();

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        // A fresh loop is created on every invoke, with null passed to its constructor, so no two
        // pointer input sessions share a loop object.
        ActionDispatchLoop actionDispatchLoop = new ActionDispatchLoop(null);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If awaitPointerEventScope suspends, the suspended marker is passed back unchanged; otherwise the unit value
        // is returned.
        return ((PointerInputScope) scope).awaitPointerEventScope(actionDispatchLoop, continuation) == coroutineSingletons ? coroutineSingletons : Unit.INSTANCE;
    }
}
