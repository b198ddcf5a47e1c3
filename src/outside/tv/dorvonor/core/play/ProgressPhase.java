package tv.dorvonor.core.play;

public enum ProgressPhase {
    IDLE,
    LOADING,
    READY,
    SAVING,
    CONFLICT,
    ERROR,
    CANCELLED;

    public static g9.a_2 getEntries() { return $ENTRIES; }

    /**
     * Built once from values(), so order follows the declaration.
     */
    private static final g9.a_2 $ENTRIES = q9.a_2.p(values());
}
