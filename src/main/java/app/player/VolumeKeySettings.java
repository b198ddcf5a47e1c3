/*
 * Keeps a fixed set of four key codes and a back-event handler that starts with no info and back
 * disabled. install registers that handler on a navigation event dispatcher at default priority.
 */
package app.player;

import androidx.navigationevent.NavigationEventDispatcher;
import androidx.navigationevent.NavigationEventInfo;
import java.util.Set;

public final class VolumeKeySettings {
    public static final Set keyCodes = kotlin.collections.SetsKt.setOf(new Integer[]{24, 25, 164, 91});

    public final StatusHandler state;
    public boolean ready = false;

    public VolumeKeySettings() {
        StatusHandler state = new StatusHandler();
        // Back is disabled here, so the handler takes no back events after install until
        // setBackEnabled(true) is called on it.
        state.setInfo(NavigationEventInfo.None.INSTANCE);
        state.setBackEnabled(false);
        this.state = state;
    }

    /** Registers the back handler; while enabled it swallows back. */
    public void install(NavigationEventDispatcher dispatcher) {
        dispatcher.addHandler(state, NavigationEventDispatcher.PRIORITY_DEFAULT);
    }
}
