/*
 * Coroutine context wrapper that pairs an existing context with a Throwable. Every context
 * operation is forwarded to the wrapped context, and the failure is carried alongside for code
 * that reads the field.
 */
package app.coroutine;

import coroutines.CoroutineContext;
import coroutines.Element;
import coroutines.Key;
import functions.Function2;

public final class ContextWithFailure implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable failure;

    public ContextWithFailure(CoroutineContext context, Throwable failure) {
        this.context = context;
        this.failure = failure;
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext other) {
        return this.context.plus(other);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public final Element get(Key key) {
        return this.context.get(key);
    }
}
