/*
 * Commands a player screen accepts: seeking, track and quality choice, retries, navigation,
 * up-next and room actions. It also gives read access to the current PlayerUi, the device label
 * and the room id.
 */
package tv.dorvonor.core.play;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface PlayerHost {
    /**
     * Registers a renderer that receives PlayerUi values and returns a Function0 for the caller to
     * keep.
     */
    Function0<Unit> watch(Function1<? super PlayerUi, Unit> render);
    void seekBy(long deltaMs);
    void seekTo(long target);
    void toggle();
    void setPlaying(boolean playing);
    void volume(float volume);
    void selectAudio(int variantId);
    void selectSubtitle(int trackId);
    void selectQuality(String quality);
    void timing(long positionMs, long durationMs);
    void retry();
    void back();
    void enterPip();
    void pick(int target);
    void playNext();
    void dismissUpNext();
    void watchTogether();
    void watchAgain();
    void retryProgress();
    void chromeShown(boolean visible, boolean userInitiated);
    void fullscreen();
    void playEpisode(int season, int episode);
    PlayerUi getUi();
    String getDeviceLabel();
    String getRoomId();
}
