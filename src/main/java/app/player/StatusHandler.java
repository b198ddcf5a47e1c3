package app.player;

import androidx.navigationevent.NavigationEventHandler;
import androidx.navigationevent.NavigationEventInfo;

public final class StatusHandler extends NavigationEventHandler<NavigationEventInfo> {

    public StatusHandler() {
        super(NavigationEventInfo.None.INSTANCE, false);
    }

    /**
     * No-op override, so a completed back gesture on this handler has no effect.
     */
    @Override
    protected final void onBackCompleted() {
    }
}
