/*
 * Contract for switching a call's audio route on or off by a flag.
 */
package tv.dorvonor.core.call;

public interface AudioRoute {

    public abstract void route(boolean enabled);
}
