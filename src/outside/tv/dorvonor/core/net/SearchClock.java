package tv.dorvonor.core.net;

import o9.c_2;

/**
 * Timing for search: delayed actions, and background work with a completion callback.
 */
public interface SearchClock {
    o9.a_2 after(long delayMs, o9.a_2 action);
    <T> void background(o9.a_2 work, c_2 done);
}
