/*
 * Adapts a flow into a BlockFunction, where each invoke collects the flow with the given value and
 * continuation.
 */
package app.coroutine;

import channels.SuspendingCollector;
import channels.SuspendingFlow;
import coroutines.Continuation;
import app.animation.mapping.CoroutineSingletons;
import lang.Unit;
import tasks.BlockFunction;

public final class SuspendBlockFunction implements BlockFunction {
    public final SuspendingCollector flow;

    public SuspendBlockFunction(SuspendingFlow suspendingFlow) {
        this.flow = suspendingFlow;
    }

    @Override
    public final Object invoke(Object value, Continuation continuation) {
        Object collect = this.flow.collect(continuation, value);
        // The suspension marker is passed back unchanged so the caller suspends too, and any other
        // completed result is reduced to Unit.
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
    }
}
