package app.player;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import e2.r0_2;

public final class PointerDispatcher implements PointerInputEventHandler {
    public static final PointerDispatcher INSTANCE = new PointerDispatcher();

    @Override
    public final Object invoke(e2.b0_2 scope, d9.c_2 continuation) {
        ActionDispatchLoop actionDispatchLoop = new ActionDispatchLoop(null);
        e9.a_2 coroutineSingletons = e9.a_2.COROUTINE_SUSPENDED;
        // If J0 suspends, the suspended marker is passed back unchanged; otherwise the unit value
        // is returned.
        return ((r0_2) scope).J0(actionDispatchLoop, continuation) == coroutineSingletons ? coroutineSingletons : z8.p_2.a;
    }
}
