// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
// A capturer for one camera by name: start and stop are reported to the source's observer.
package livekit.org.webrtc;

import android.content.Context;

class CameraCapturer implements CameraVideoCapturer {
    final String cameraName;
    private CapturerObserver observer;
    private boolean started;

    CameraCapturer(String cameraName) {
        this.cameraName = cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (observer == null) throw new IllegalStateException("CameraCapturer must be initialized before calling startCapture.");
        started = true;
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (started && observer != null) observer.onCapturerStopped();
        started = false;
    }

    @Override
    public void dispose() {
        stopCapture();
        observer = null;
    }
}
