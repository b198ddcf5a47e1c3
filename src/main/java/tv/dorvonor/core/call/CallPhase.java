/*
 * Lifecycle of joining a call, from idle through joining to being in the call.
 */
package tv.dorvonor.core.call;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallPhase {

    IDLE(),

    JOINING(),

    IN();

    private static final EnumEntries<CallPhase> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CallPhase> getEntries() {
        return ENTRIES;
    }
}
