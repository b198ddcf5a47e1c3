/*
 * Runnable that stores the arguments of one of three PlayerActivity launch steps in shared untyped
 * fields and replays them when run. The constructor chosen fixes kind and decides what the fields
 * hold, and run casts the fields back to match. A field's real type therefore depends on kind.
 */
package tv.dorvonor.core.play;

public final class PlayerLaunchRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    /**
     * Holds the tmdbId String for kind 2, and a ProfileProgress for kinds 0 and 1.
     */
    public final Object progressId;
    /**
     * Holds the ContentRef for kind 2, and a PlayGate.Token for kinds 0 and 1.
     */
    public final Object hlsUrl;
    /**
     * Holds the Preferences for kind 2, and a DirectLink for kinds 0 and 1.
     */
    public final Object cancel;
    /**
     * Plain int passed as the version argument of whichever handler runs.
     */
    public final int appVersionCode;
    public final long positionMs;

    /**
     * Sets kind 2: run forwards all six values to startWithPreferences in the same order as this
     * constructor's parameters.
     */
    public PlayerLaunchRunnable(PlayerActivity activity, String tmdbId, ContentRef contentRef, Preferences preferences, int appVersionCode, long positionMs) {
        kind = 2;
        this.activity = activity;
        this.progressId = tmdbId;
        this.hlsUrl = contentRef;
        this.cancel = preferences;
        this.appVersionCode = appVersionCode;
        this.positionMs = positionMs;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    ProfileProgress progress = (ProfileProgress) this.progressId;
                    PlayGate.Token token = (PlayGate.Token) this.hlsUrl;
                    DirectLink directLink = (DirectLink) this.cancel;
                    // loadLink and onProgressLoaded take the same argument order, with the token
                    // before the version and the progress.
                    PlayerActivity.loadLink(this.activity, token, this.appVersionCode, progress, this.positionMs, directLink);
                    return;
                }
            case 1:
                {
                    PlayGate.Token token = (PlayGate.Token) this.hlsUrl;
                    ProfileProgress progress = (ProfileProgress) this.progressId;
                    DirectLink directLink = (DirectLink) this.cancel;
                    PlayerActivity.onProgressLoaded(this.activity, token, this.appVersionCode, progress, this.positionMs, directLink);
                    return;
                }
            default:
                {
                    String str = (String) this.progressId;
                    ContentRef contentRef = (ContentRef) this.hlsUrl;
                    Preferences preferences = (Preferences) this.cancel;
                    int version = this.appVersionCode;
                    long position = this.positionMs;
                    PlayerActivity.startWithPreferences(this.activity, str, contentRef, preferences, version, position);
                    return;
                }
        }
    }

    /**
     * Sets kind 1 with the token placed before the progress, so run calls onProgressLoaded.
     */
    public PlayerLaunchRunnable(PlayerActivity activity, PlayGate.Token token, int appVersionCode, ProfileProgress progress, long positionMs, DirectLink directLink) {
        kind = 1;
        this.activity = activity;
        this.hlsUrl = token;
        this.appVersionCode = appVersionCode;
        this.progressId = progress;
        this.positionMs = positionMs;
        this.cancel = directLink;
    }

    /**
     * Sets kind 0: same argument types as the kind 1 constructor in a different order, with
     * progress first, so run calls loadLink.
     */
    public PlayerLaunchRunnable(ProfileProgress progress, PlayerActivity activity, PlayGate.Token token, int appVersionCode, long positionMs, DirectLink directLink) {
        kind = 0;
        this.progressId = progress;
        this.activity = activity;
        this.hlsUrl = token;
        this.appVersionCode = appVersionCode;
        this.positionMs = positionMs;
        this.cancel = directLink;
    }
}
