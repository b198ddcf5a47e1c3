/*
 * Opaque marker type for the audio or video tracks passed between these interfaces.
 */
package tv.dorvonor.core.call;

public interface MediaHandle {
}
