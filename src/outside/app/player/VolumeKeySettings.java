package app.player;

import java.util.Set;

public final class VolumeKeySettings {
    /**
     * Android key codes: 24 and 25 are volume up and down, 164 is volume mute, 91 is microphone
     * mute.
     */
    public static final Set keyCodes = a9.c0_2.c0(new Integer[]{24, 25, 164, 91});

    public final StatusHandler state;
    public boolean ready = false;

    public VolumeKeySettings() {
        StatusHandler state = new StatusHandler();
        state.a = v6.g_2.c;
        state.b = false;
        this.state = state;
    }
}
