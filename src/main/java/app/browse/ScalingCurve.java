package app.browse;

import androidx.compose.foundation.gestures.BringIntoViewSpec;

public final class ScalingCurve implements BringIntoViewSpec {
    public final int mode;

    public ScalingCurve(int mode) {
        this.mode = mode;
    }

    /**
     * Only mode 2 computes an offset; modes 0 and 1, and any other value, return 0. With scale
     * 100: v 20 gives edge - 30, v 80 gives edge - 20, and v 120 gives edge - 30.
     */
    @Override
    public final float calculateScrollDistance(float edge, float v, float scale) {
        switch (this.mode) {
            case 0:
                return 0.0f;
            case 1:
                return 0.0f;
            case 2:
                {
                    float f = edge + v;
                    float relative = f - edge;
                    float offset = Math.abs(relative);
                    // Keep the leading edge at 30% of the available space; an item that fits
                    // but would run past the end is aligned to the end instead.
                    float knee = (0.3f * scale) - (0.0f * offset);
                    if ((offset <= scale) && scale - knee < offset) {
                        knee = scale - offset;
                    }
                    return edge - knee;
                }
            default:
                return 0.0f;
        }
    }
}
