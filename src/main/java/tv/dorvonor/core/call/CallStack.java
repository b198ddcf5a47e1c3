/*
 * Per-call media stack that binds a media handle to a render target, exposes local media, creates
 * peers and releases its resources.
 */
package tv.dorvonor.core.call;

public interface CallStack {

    public abstract void bind(Object target, MediaHandle media);

    public abstract CallMedia getMedia();

    public abstract RtcPeer peer(CallConfig config, RtcEvents events);

    public abstract void release();
}
