/*
 * Callbacks a peer raises for connection-state changes, local ICE candidates, renegotiation
 * requests and remote tracks arriving by id.
 */
package tv.dorvonor.core.call;

public interface RtcEvents {

    public abstract void connectionState(PcState state);

    public abstract void iceCandidate(Ice candidate);

    public abstract void negotiationNeeded();

    public abstract void remoteTrack(String id, MediaHandle track);
}
