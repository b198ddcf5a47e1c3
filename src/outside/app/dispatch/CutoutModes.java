package app.dispatch;

import android.view.WindowManager;

public abstract class CutoutModes {
    // Extends content all the way to the edges, ignoring the notch.
    public static void setCutoutModeAlways(final WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode
            = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    /**
     * Lets content extend into the cutout only along the short edges of the screen.
     */
    public static void setCutoutModeShortEdges(final WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode
            = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
