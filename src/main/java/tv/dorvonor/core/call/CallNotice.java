/*
 * Notices a call can raise when the microphone or camera is denied or absent, or when the call is
 * degraded.
 */
package tv.dorvonor.core.call;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallNotice {

    MIC_DENIED(),

    CAMERA_DENIED(),

    NO_MIC(),

    NO_CAMERA(),

    DEGRADED();

    private static final EnumEntries<CallNotice> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CallNotice> getEntries() {
        return ENTRIES;
    }
}
