package app.player;

import app.billing.ui.e_2;

public final class StatusHandler extends e_2 {

    /**
     * No-op override, so calls to b() on this handler have no effect.
     */
    @Override
    public final void b() {
    }
}
