/*
 * Two rails, each carrying the lowercase string getWire returns: CARD yields "card" and CRYPTO
 * yields "crypto".
 */
package tv.dorvonor.core.net;

public enum Rail {
    CARD("card"),
    CRYPTO("crypto");

    public static kotlin.enums.EnumEntries<Rail> getEntries() { return $ENTRIES; }

    private final String wire;

    private static final kotlin.enums.EnumEntries<Rail> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    Rail(String wire) { this.wire = wire; }

    public final String getWire() {
        return wire;
    }
}
