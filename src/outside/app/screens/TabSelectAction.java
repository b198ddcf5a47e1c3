/*
 * Click action that sends one fixed value to its callback, chosen by variant: 0 sends the Long 0,
 * 1 to 4 send episodes, quality, details and audio, and any other variant sends subtitles.
 */
package app.screens;

import o9.a_2;
import o9.c_2;
import z8.p_2;

public final class TabSelectAction implements a_2 {
    // Selects the value passed to the callback.
    public final int variant;
    public final c_2 callback;

    public TabSelectAction(c_2 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        c_2 callback1 = this.callback;
        switch (this.variant) {
            case 0:
                // Only this case boxes a Long; every other case passes a String.
                callback1.invoke(0L);
                break;
            case 1:
                callback1.invoke("episodes");
                break;
            case 2:
                callback1.invoke("quality");
                break;
            case 3:
                callback1.invoke("details");
                break;
            case 4:
                callback1.invoke("audio");
                break;
            default:
                callback1.invoke("subtitles");
                break;
        }
        return p_2.a;
    }
}
