package tv.dorvonor.core.net;

public enum Rail {
    CARD("card"),
    CRYPTO("crypto");

    public static g9.a_2 getEntries() { return $ENTRIES; }

    /**
     * Lowercase text per constant; getWire returns this, not name().
     */
    private final String wire;

    private static final g9.a_2 $ENTRIES = q9.a_2.p(values());

    Rail(String wire) { this.wire = wire; }

    public final String getWire() {
        return wire;
    }
}
