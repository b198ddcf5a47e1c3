/*
 * Continuation that re-enters its SuspendBody on resumption, storing the resumed value in
 * resultValue and then calling the body with itself.
 */
package app.coroutine;

import coroutines.Continuation;
import frames.ContinuationImpl;

public final class ResumableContinuation extends ContinuationImpl {
    public SuspendBody savedBody;
    public Object savedValue;
    public Object resultValue;
    public int state;
    public final SuspendBody body;

    public ResumableContinuation(SuspendBody body, Continuation continuation) {
        super(continuation);
        this.body = body;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // Sets the highest bit of state, making it negative while keeping the lower bits, before
        // the body runs again.
        this.state |= Integer.MIN_VALUE;
        return this.body.invoke(null, this);
    }
}
