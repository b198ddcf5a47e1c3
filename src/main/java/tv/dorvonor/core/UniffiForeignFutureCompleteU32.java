/*
 * JNA callback that native code calls with its callback data and a by-value U32 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteU32 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructU32.UniffiByValue result);
}
