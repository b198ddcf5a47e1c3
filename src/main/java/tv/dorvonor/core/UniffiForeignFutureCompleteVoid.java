/*
 * JNA callback that native code calls with its callback data and a by-value Void result struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteVoid extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructVoid.UniffiByValue result);
}
