/*
 * Runnable bound to one Play that calls a static PlayerActivity handler chosen by kind, so one
 * class can be posted for six different actions.
 */
package tv.dorvonor.core.play;

public final class PlayerActionRunnable implements Runnable {
    public final int kind;
    public final Play play;

    public PlayerActionRunnable(Play play, int kind) {
        this.kind = kind;
        this.play = play;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity.startPlayed(play); return;
            case 1:
                PlayerActivity.fireFollow2(play); return;
            case 2:
                PlayerActivity.fireFollow3(play); return;
            case 3:
                PlayerActivity.notifyFollow(play); return;
            case 4:
                PlayerActivity.closePlay2(play); return;
            // Any kind outside 0 to 4, including negative values, ends up calling onFollowPlay
            // rather than failing.
            default:
                PlayerActivity.onFollowPlay(play); return;
        }
    }
}
