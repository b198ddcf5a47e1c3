/*
 * JNA callback that native code calls with its callback data and a by-value F32 result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF32 extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructF32.UniffiByValue result);
}
