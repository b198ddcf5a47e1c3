/*
 * JNA callback that native code calls with its callback data and a by-value I64 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI64 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructI64.UniffiByValue result);
}
