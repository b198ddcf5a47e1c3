// Stand-in for the io.github.webrtc-sdk:android-prefixed WebRTC library (not the real one, whose native
// libraries do not load on this host): only the members the call code uses.
package livekit.org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager manager;

    public Camera2Enumerator(Context context) {
        manager = context.getSystemService(CameraManager.class);
    }

    /** Supported when the camera2 service lists at least one camera. */
    public static boolean isSupported(Context context) {
        try {
            CameraManager m = context.getSystemService(CameraManager.class);
            return m != null && m.getCameraIdList().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return manager.getCameraIdList();
        } catch (Exception e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = manager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName);
    }
}
