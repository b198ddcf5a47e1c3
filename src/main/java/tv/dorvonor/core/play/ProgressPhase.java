/*
 * Seven progress states, IDLE through CANCELLED in declaration order, which getEntries also
 * returns as Kotlin EnumEntries.
 */
package tv.dorvonor.core.play;

public enum ProgressPhase {
    IDLE,
    LOADING,
    READY,
    SAVING,
    CONFLICT,
    ERROR,
    CANCELLED;

    public static kotlin.enums.EnumEntries<ProgressPhase> getEntries() { return $ENTRIES; }

    private static final kotlin.enums.EnumEntries<ProgressPhase> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
