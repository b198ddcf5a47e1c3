/*
 * JNA callback through which native code passes back one long handle.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceFree extends Callback {
    public void callback(long handle);
}
