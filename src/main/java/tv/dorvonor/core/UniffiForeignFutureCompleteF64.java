/*
 * JNA callback that native code calls with its callback data and a by-value F64 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF64 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructF64.UniffiByValue result);
}
