package tv.dorvonor.core.play;

public enum PlayerPhase {
    LOADING, JOINING, CHOOSING, PLAYING, PAUSED, BUFFERING, ENDED, ERROR;

    public static g9.a_2 getEntries() { return $ENTRIES; }

    /**
     * Built once from values(), so order follows the declaration.
     */
    private static final g9.a_2 $ENTRIES = q9.a_2.p(values());
}
