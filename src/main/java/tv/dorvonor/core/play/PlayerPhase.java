/*
 * Eight player states, LOADING through ERROR in declaration order, which getEntries also exposes
 * as Kotlin EnumEntries.
 */
package tv.dorvonor.core.play;

public enum PlayerPhase {
    LOADING, JOINING, CHOOSING, PLAYING, PAUSED, BUFFERING, ENDED, ERROR;

    public static kotlin.enums.EnumEntries<PlayerPhase> getEntries() { return $ENTRIES; }

    private static final kotlin.enums.EnumEntries<PlayerPhase> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
