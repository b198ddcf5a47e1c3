/*
 * JNA callback that native code calls with its callback data and a by-value I32 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI32 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructI32.UniffiByValue result);
}
