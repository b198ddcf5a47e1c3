/*
 * after schedules an action by delay and returns a Function0; background passes the Kotlin Result
 * of work to done.
 */
package tv.dorvonor.core.net;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface SearchClock {
    Function0<Unit> after(long delayMs, Function0<Unit> action);
    <T> void background(Function0<T> work, Function1<Result<T>, Unit> done);
}
