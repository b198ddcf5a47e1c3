package tv.dorvonor.core.call;

import entries.EntryList;
import enumutil.EntryLists;

/**
 * Declared order: CONNECTING, CONNECTED, INTERRUPTED, FAILED, CLOSED; getEntries keeps it.
 */
public enum SessionPhase {

    CONNECTING(),

    CONNECTED(),

    INTERRUPTED(),

    FAILED(),

    CLOSED();

    private static final EntryList ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
