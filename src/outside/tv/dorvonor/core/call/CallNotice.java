package tv.dorvonor.core.call;

import entries.EntryList;
import enumutil.EntryLists;

/**
 * Call problems to report; getEntries returns them once, in declaration order.
 */
public enum CallNotice {

    MIC_DENIED(),

    CAMERA_DENIED(),

    NO_MIC(),

    NO_CAMERA(),

    DEGRADED();

    private static final EntryList ENTRIES = EntryLists.of(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
