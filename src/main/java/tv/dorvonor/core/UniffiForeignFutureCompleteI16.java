/*
 * JNA callback that native code calls with its callback data and a by-value I16 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI16 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructI16.UniffiByValue result);
}
