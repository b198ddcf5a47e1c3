/*
 * Runnable bound to one ProfileProgress that calls one of five static handlers chosen by kind;
 * kinds 0 to 3 go to PlayerActivity.
 */
package tv.dorvonor.core.play;

public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final ProfileProgress progress;

    public ProgressRunnable(ProfileProgress progress, int kind) {
        this.kind = kind;
        this.progress = progress;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity.releaseProgress(progress); return;
            case 1:
                PlayerActivity.refreshProgress(progress); return;
            case 2:
                PlayerActivity.flushProgress(progress); return;
            case 3:
                PlayerActivity.onStartProgress(progress); return;
            // Any other kind, including 4, calls PlayerActivity$host$1.syncProgress instead of a
            // PlayerActivity method.
            default:
                PlayerActivity$host$1.syncProgress(progress); return;
        }
    }
}
