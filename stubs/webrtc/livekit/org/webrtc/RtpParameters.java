// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference { DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED }

    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer maxFramerate;

        Encoding copy() {
            Encoding e = new Encoding();
            e.active = active;
            e.maxBitrateBps = maxBitrateBps;
            e.maxFramerate = maxFramerate;
            return e;
        }
    }

    public DegradationPreference degradationPreference;
    public final List<Encoding> encodings = new ArrayList<>();

    RtpParameters copy() {
        RtpParameters p = new RtpParameters();
        p.degradationPreference = degradationPreference;
        for (Encoding e : encodings) p.encodings.add(e.copy());
        return p;
    }
}
