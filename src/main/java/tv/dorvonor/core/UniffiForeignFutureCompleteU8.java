/*
 * JNA callback that native code calls with its callback data and a by-value U8 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU8 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructU8.UniffiByValue result);
}
