/*
 * Phases of a remote peer session, from connecting and connected through interrupted to failed or
 * closed.
 */
package tv.dorvonor.core.call;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SessionPhase {

    CONNECTING(),

    CONNECTED(),

    INTERRUPTED(),

    FAILED(),

    CLOSED();

    private static final EnumEntries<SessionPhase> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SessionPhase> getEntries() {
        return ENTRIES;
    }
}
