/*
 * Thin static wrappers around single Android platform calls: window bar contrast, force-dark
 * opt-out, named RenderNode creation, video PerformancePoint construction, first-pointer raw
 * coordinates and trace counters.
 */
package androidx.lifecycle;

import android.graphics.RenderNode;
import android.media.MediaCodecInfo;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public abstract class e0_2 {
    public static void t(Window window) {
        // With enforcement off, the system does not add its own contrast scrim behind the status
        // bar.
        window.setStatusBarContrastEnforced(false);
    }

    public static void r(View view) {
        view.setForceDarkAllowed(false);
    }

    public static void A(Window window) {
        // Unlike the status bar call above, this turns contrast enforcement on for the navigation
        // bar.
        window.setNavigationBarContrastEnforced(true);
    }

    public static RenderNode g() {
        return new RenderNode("OffscreenLayer.main");
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint i() {
        // Fixed point of 1280 by 720 pixels at 60 frames per second; j() takes caller-chosen
        // values instead.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint j(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static RenderNode z() {
        return new RenderNode("OffscreenLayer.shadow");
    }

    public static float a(MotionEvent motionEvent) {
        // Pointer index 0 means the first pointer of the event, in screen rather than view
        // coordinates.
        return motionEvent.getRawX(0);
    }

    public static float x(MotionEvent motionEvent) {
        return motionEvent.getRawY(0);
    }

    public static void n() {
    }

    public static void o(long value) {
        // Records the value under the fixed counter name "RenderWindow"; p() takes the name from
        // the caller.
        Trace.setCounter("RenderWindow", value);
    }

    public static void p(long value, String counterName) {
        Trace.setCounter(counterName, value);
    }
}
