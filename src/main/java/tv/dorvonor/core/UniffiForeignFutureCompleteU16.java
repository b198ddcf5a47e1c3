/*
 * JNA callback that native code calls with its callback data and a by-value U16 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU16 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructU16.UniffiByValue result);
}
