/*
 * Player side effects: closing a Play, starting the service, and releasing or starting playback.
 */
package tv.dorvonor.core.play;

public interface PlaybackIo {
    void closePlay(Play play);
    void startService();
    void releasePlayback();
    void startPlayback(DirectLink link, long startMs, boolean autoplay);
}
