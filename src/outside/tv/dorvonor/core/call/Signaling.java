package tv.dorvonor.core.call;

import entries.EntryList;
import enumutil.EntryLists;

/**
 * STABLE through CLOSED match WebRTC signaling state names; OTHER matches none.
 */
public enum Signaling {

    STABLE(),
    HAVE_LOCAL_OFFER(),
    HAVE_REMOTE_OFFER(),
    CLOSED(),

    OTHER();


    private static final EntryList ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
