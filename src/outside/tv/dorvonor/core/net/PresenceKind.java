package tv.dorvonor.core.net;

public enum PresenceKind {
    WATCHING,
    IN_ROOM,
    ONLINE,
    OFFLINE;

    public static g9.a_2 getEntries() { return $ENTRIES; }

    /**
     * Built once at class load from values(), so it follows declaration order.
     */
    private static final g9.a_2 $ENTRIES = q9.a_2.p(values());
}
