/*
 * Peer-connection states from new through connecting and connected to disconnected, failed and
 * closed, as delivered by RtcEvents.connectionState.
 */
package tv.dorvonor.core.call;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PcState {

    NEW(),

    CONNECTING(),

    CONNECTED(),

    DISCONNECTED(),

    FAILED(),

    CLOSED();

    private static final EnumEntries<PcState> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PcState> getEntries() {
        return ENTRIES;
    }
}
