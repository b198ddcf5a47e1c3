/*
 * JNA callback that native code calls with a long data value and a byte poll result.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiRustFutureContinuationCallback extends Callback {
    public void callback(long data, byte pollResult);
}
