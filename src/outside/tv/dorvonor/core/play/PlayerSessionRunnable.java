/*
 * Runnable that replays one of four quality or release switches on a Play. Kind picks the
 * PlayerActivity handler, and run casts id to the type that handler needs.
 */
package tv.dorvonor.core.play;

import tv.dorvonor.core.room.RoomSession;

public final class PlayerSessionRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final int index;
    public final Play json;
    public final Object id;
    public final long ms;

    /**
     * General constructor takes kind directly, and id keeps whatever type the caller passes. For
     * kinds 1 to 3, a value of the wrong type fails only when run casts it.
     */
    public PlayerSessionRunnable(PlayerActivity activity, int index, Play json, Object id, long ms, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
        this.json = json;
        this.id = id;
        this.ms = ms;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 passes id uncast, while the other branches cast it.
                PlayerActivity.applyQuality(this.activity, this.index, this.json, this.id, this.ms); return;
            case 1:
                // changeQuality2 and switchRelease2 take the Play before the index, the reverse of
                // applyQuality and switchReleaseLink.
                PlayerActivity.changeQuality2(this.activity, this.json, (String) this.id, this.index, this.ms); return;
            case 2:
                PlayerActivity.switchReleaseLink(this.activity, this.index, this.json, (DirectLink) this.id, this.ms); return;
            default:
                PlayerActivity.switchRelease2(this.activity, (RoomSession) this.id, this.json, this.index, this.ms); return;
        }
    }

    /**
     * Fixes kind 1 and types id as the String that changeQuality2 expects.
     */
    public PlayerSessionRunnable(PlayerActivity activity, Play json, String id, int index, long ms) {
        kind = 1;
        this.activity = activity;
        this.json = json;
        this.id = id;
        this.index = index;
        this.ms = ms;
    }

    /**
     * Fixes kind 3 and types id as the RoomSession that switchRelease2 expects.
     */
    public PlayerSessionRunnable(PlayerActivity activity, RoomSession id, Play json, int index, long ms) {
        kind = 3;
        this.activity = activity;
        this.id = id;
        this.json = json;
        this.index = index;
        this.ms = ms;
    }
}
