/*
 * Runnable carrying a PlayerActivity, a ProfileProgress and the host object. The constructor used
 * fixes kind, and run passes all three to either PlayerActivity$host$1.restartPlayback or
 * watchAgainOnIo.
 */
package tv.dorvonor.core.play;

public final class PlayerHostRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    /**
     * Holds the ProfileProgress given to either constructor, which run passes on as the progress
     * argument.
     */
    public final ProfileProgress appVersionCode;
    public final PlayerActivity$host$1 host;

    /**
     * Activity-first argument order selects kind 0, so run calls restartPlayback.
     */
    public PlayerHostRunnable(PlayerActivity activity, ProfileProgress appVersionCode, PlayerActivity$host$1 host) {
        kind = 0;
        this.activity = activity;
        this.appVersionCode = appVersionCode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    ProfileProgress progress = this.appVersionCode;
                    PlayerActivity$host$1 host = this.host;
                    PlayerActivity$host$1.restartPlayback(this.activity, progress, host);
                    return;
                }
            default:
                {
                    PlayerActivity activity = this.activity;
                    PlayerActivity$host$1 host = this.host;
                    PlayerActivity$host$1.watchAgainOnIo(activity, this.appVersionCode, host);
                    return;
                }
        }
    }

    /**
     * Progress-first argument order selects kind 1, so run calls watchAgainOnIo; swapping the
     * first two arguments switches which action runs.
     */
    public PlayerHostRunnable(ProfileProgress appVersionCode, PlayerActivity activity, PlayerActivity$host$1 host) {
        kind = 1;
        this.appVersionCode = appVersionCode;
        this.activity = activity;
        this.host = host;
    }
}
