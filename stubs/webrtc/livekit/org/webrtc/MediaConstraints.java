// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
