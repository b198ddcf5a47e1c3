/*
 * JNA callback that native code calls with its callback data and a by-value RustBuffer result
 * struct.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteRustBuffer extends Callback {
    public void callback(long callbackData, UniffiForeignFutureStructRustBuffer.UniffiByValue result);
}
