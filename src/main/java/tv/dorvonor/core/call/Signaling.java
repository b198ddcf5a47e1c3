/*
 * Offer-answer signaling states a peer reports through RtcPeer.getSignaling: stable, a pending
 * local or remote offer, closed, plus OTHER.
 */
package tv.dorvonor.core.call;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Signaling {

    STABLE(),
    HAVE_LOCAL_OFFER(),
    HAVE_REMOTE_OFFER(),
    CLOSED(),

    OTHER();


    private static final EnumEntries<Signaling> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Signaling> getEntries() {
        return ENTRIES;
    }
}
