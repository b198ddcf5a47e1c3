/*
 * Status shown on a participant tile: the local user's own tile, or a remote peer that is
 * connecting, connected, interrupted, failed or offline.
 */
package tv.dorvonor.core.call;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TileStatus {

    SELF(),

    CONNECTING(),

    CONNECTED(),

    INTERRUPTED(),

    FAILED(),

    OFFLINE();

    private static final EnumEntries<TileStatus> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TileStatus> getEntries() {
        return ENTRIES;
    }
}
