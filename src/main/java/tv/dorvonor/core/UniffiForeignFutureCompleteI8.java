/*
 * JNA callback that native code calls with its callback data and a by-value I8 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI8 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructI8.UniffiByValue result);
}
