package tv.dorvonor.core.call;

import entries.EntryList;
import enumutil.EntryLists;

/**
 * Besides SELF and OFFLINE, names match SessionPhase's CONNECTING, CONNECTED, INTERRUPTED, FAILED.
 */
public enum TileStatus {

    SELF(),

    CONNECTING(),

    CONNECTED(),

    INTERRUPTED(),

    FAILED(),

    OFFLINE();

    private static final EntryList ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
