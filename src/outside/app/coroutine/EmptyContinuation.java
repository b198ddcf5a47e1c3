/*
 * Shared no-op continuation with an empty coroutine context, whose resumeWith discards every
 * result, so resuming it runs no further code.
 */
package app.coroutine;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {

    public static final EmptyContinuation EMPTY = new EmptyContinuation();

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
