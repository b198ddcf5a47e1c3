/*
 * Runnable bound to an activity and a Room that calls PlayerActivity.onRoomFollow for kind 0 and
 * applyRoom for any other kind. The Room is captured at construction, not read from the activity
 * when run.
 */
package tv.dorvonor.core.play;

import tv.dorvonor.core.room.Room;

public final class PlayerRoomRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final Room room;

    public PlayerRoomRunnable(PlayerActivity activity, Room room, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.room = room;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity.onRoomFollow(activity, room); return;
            default:
                PlayerActivity.applyRoom(activity, room); return;
        }
    }
}
