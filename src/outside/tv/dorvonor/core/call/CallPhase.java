package tv.dorvonor.core.call;

import entries.EntryList;
import enumutil.EntryLists;

/**
 * Call lifecycle, declared in order from IDLE through JOINING to IN.
 */
public enum CallPhase {

    IDLE(),

    JOINING(),

    IN();

    private static final EntryList ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
