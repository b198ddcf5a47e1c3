package tv.dorvonor.core;

/** Tracks playback stalls and seeks; the platform feeds it playback events and elapsed time. */
public interface StallMonitorInterface {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * All time arguments on this interface are seconds as doubles; tick returns a Rotate.
     */
    Rotate tick(double elapsedSeconds);
    void seekStarted(double toSeconds);
    void seekLanded(double atSeconds);
    /** Returns whether the stall was accepted as a genuine one. */
    boolean stallStarted(double atSeconds);
    /**
     * Pairs with stallStarted and, like tick, hands back a Rotate.
     */
    Rotate stallEnded(double atSeconds);
    void reset(double keepingNudgeCount);

    final class Companion {
        static final Companion INSTANCE = new Companion();
        private Companion() {}
    }
}
