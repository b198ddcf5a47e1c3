package tv.dorvonor.core.call;

import entries.EntryList;
import enumutil.EntryLists;

/**
 * Mirrors the standard WebRTC peer connection states, NEW through CLOSED.
 */
public enum PcState {

    NEW(),

    CONNECTING(),

    CONNECTED(),

    DISCONNECTED(),

    FAILED(),

    CLOSED();

    private static final EntryList ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
