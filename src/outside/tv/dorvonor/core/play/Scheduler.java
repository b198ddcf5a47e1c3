package tv.dorvonor.core.play;

public interface Scheduler {
    /**
     * Runs work after delayMs; PlayerBridge implements it by delegating to PlayerActivity.
     */
    o9.a_2 after(long delayMs, o9.a_2 work);
}
