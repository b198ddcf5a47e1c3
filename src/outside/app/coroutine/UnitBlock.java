/*
 * Shared BlockFunction that ignores its value and continuation and returns Unit at once, so it
 * never suspends.
 */
package app.coroutine;

import coroutines.Continuation;
import lang.Unit;
import tasks.BlockFunction;

public final class UnitBlock implements BlockFunction {

    public static final UnitBlock UNIT_BLOCK = new UnitBlock();

    @Override
    public final Object invoke(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
