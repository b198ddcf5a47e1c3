package app.player;

import androidx.compose.ui.input.pointer.AwaitPointerEventScope;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * The block { actionDispatchLoop() } that PointerDispatcher hands to awaitPointerEventScope (written in Java: Kotlin
 * can't implement a restricted extension suspend type). The constructor's argument is the unused completion.
 */
public final class ActionDispatchLoop implements Function2<AwaitPointerEventScope, Continuation<? super Object>, Object> {
    public ActionDispatchLoop(Continuation<?> completion) {
    }

    @Override
    public Object invoke(AwaitPointerEventScope scope, Continuation<? super Object> continuation) {
        return ActionDispatchLoopKt.actionDispatchLoop(scope, continuation);
    }
}
