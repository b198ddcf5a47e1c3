package tv.dorvonor.core.call;

import functions.Callback1;

public interface CallPlatform {

    /**
     * Callback1 is untyped, so what it receives depends on the implementation.
     */
    public abstract CallStack open(boolean flag, Callback1 callback);
}
