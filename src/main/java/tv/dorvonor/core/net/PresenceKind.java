/*
 * Four presence states, WATCHING through OFFLINE; getEntries returns the Kotlin EnumEntries built
 * once from values().
 */
package tv.dorvonor.core.net;

public enum PresenceKind {
    WATCHING,
    IN_ROOM,
    ONLINE,
    OFFLINE;

    public static kotlin.enums.EnumEntries<PresenceKind> getEntries() { return $ENTRIES; }

    private static final kotlin.enums.EnumEntries<PresenceKind> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
