// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
package livekit.org.webrtc;

/** Where a capturer reports its start and stop. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
