/*
 * One peer connection: ICE candidate exchange, transceiver setup, local and remote session
 * descriptions, track attachment, the remote audio level, ICE restart and closing. The
 * hasRemoteDescription and hasTransceivers getters let callers check how far setup has gone before
 * adding candidates or transceivers.
 */
package tv.dorvonor.core.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface RtcPeer {

    public abstract void addIceCandidate(Ice candidate);

    public abstract void addTransceivers(boolean flag);

    public abstract void adoptTransceivers(boolean flag);

    public abstract void cap(int first, int second, int third);

    public abstract void close();

    public abstract boolean getHasRemoteDescription();

    public abstract boolean getHasTransceivers();

    public abstract Sdp getLocalDescription();

    public abstract Signaling getSignaling();

    public abstract void remoteAudioLevel(Function1<? super Double, Unit> callback);

    public abstract void restartIce();

    /**
     * Results arrive through the String callback rather than a return value, so any step that
     * depends on the description belongs inside that callback.
     */
    public abstract void setLocalDescription(Function1<? super String, Unit> callback);

    public abstract void setRemoteDescription(Sdp sdp, Function1<? super String, Unit> callback);

    public abstract void setTracks(MediaHandle audio, MediaHandle video);
}
