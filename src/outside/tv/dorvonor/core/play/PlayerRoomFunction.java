package tv.dorvonor.core.play;

import o9.c_2;

import tv.dorvonor.core.room.Room;

/**
 * One-argument function bound to an activity. Kind 0 unboxes an Integer for
 * PlayerActivity.roomBadge; any other kind casts the value to Room for attachRoom2. Either way it
 * returns the handler's result.
 */
public final class PlayerRoomFunction implements c_2 {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerRoomFunction(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                {
                    // Unboxing means a null value throws NullPointerException and a value of
                    // another type throws ClassCastException.
                    int intValue = (Integer) value;
                    return PlayerActivity.roomBadge(activity, intValue);
                }
            default:
                return PlayerActivity.attachRoom2(activity, (Room) value);
        }
    }
}
