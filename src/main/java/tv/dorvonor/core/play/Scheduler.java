/*
 * Runs work after delayMs milliseconds and returns a Function0 to the caller.
 */
package tv.dorvonor.core.play;

public interface Scheduler {
    kotlin.jvm.functions.Function0<kotlin.Unit> after(long delayMs, kotlin.jvm.functions.Function0<kotlin.Unit> work);
}
