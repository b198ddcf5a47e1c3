/*
 * JNA callback through which native code hands back one long handle.
 */
package tv.dorvonor.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureFree extends Callback {
    public void callback(long handle);
}
