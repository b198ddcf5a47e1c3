/*
 * JNA callback that native code calls with its callback data and a by-value Pointer result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompletePointer extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructPointer.UniffiByValue result);
}
