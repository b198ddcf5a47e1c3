/*
 * Cancellation exception whose fillInStackTrace installs a preset trace array in place of
 * capturing the stack, with kind choosing which array.
 */
package app.coroutine;

import trace.StackTraces;

import java.util.concurrent.CancellationException;

public final class TaggedCancellationException extends CancellationException {
    public final int kind;

    public TaggedCancellationException(String message, int kind) {
        super(message);
        this.kind = kind;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // Kind 0 installs a fresh zero-length array each time, and any other kind installs the
        // shared StackTraces.EMPTY array.
        switch (this.kind) {
            case 0:
                setStackTrace(new StackTraceElement[0]);
                return this;
            default:
                setStackTrace(StackTraces.EMPTY);
                return this;
        }
    }
}
