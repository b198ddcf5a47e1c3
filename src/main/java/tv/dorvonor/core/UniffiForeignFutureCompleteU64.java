/*
 * JNA callback that native code calls with its callback data and a by-value U64 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU64 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructU64.UniffiByValue result);
}
