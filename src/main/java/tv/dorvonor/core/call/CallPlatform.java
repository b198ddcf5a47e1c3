package tv.dorvonor.core.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface CallPlatform {

    /**
     * The callback runs a task on the caller's thread; the stack's events come through it.
     */
    public abstract CallStack open(boolean flag, Function1<? super Function0<Unit>, Unit> callback);
}
