/*
 * Static pass-through helpers that fill Android media-metrics builders for playback and
 * track-change events and set the audio manager's communication device. Most methods forward one
 * argument to one builder or manager setter. Two of them stamp fixed player name and version
 * strings, and one creates an empty playback-state builder. The helpers share no state, so they
 * can be called in any order before the builder is built. The android.media.metrics classes and
 * AudioManager.setCommunicationDevice exist only from API level 31, so callers must check the
 * platform level before reaching these methods.
 */
package tv.dorvonor.core.call;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public abstract class MediaMetricsBuilders {

    public static void setTrackWidth(TrackChangeEvent.Builder builder, int value) {
        builder.setWidth(value);
    }

    public static void setCodec(TrackChangeEvent.Builder builder, String value) {
        builder.setCodecName(value);
    }

    public static void setTrackHeight(TrackChangeEvent.Builder builder, int value) {
        builder.setHeight(value);
    }

    public static void setChannelCount(TrackChangeEvent.Builder builder, int value) {
        builder.setChannelCount(value);
    }

    /**
     * Returns the builder, so the name can be chained with applyPlayerVersion on the same builder.
     */
    public static PlaybackMetrics.Builder applyPlayerName(PlaybackMetrics.Builder builder) {
        return builder.setPlayerName("AndroidXMedia3");
    }

    public static PlaybackStateEvent.Builder newPlaybackStateBuilder() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * Android routes call audio to the given device and returns a boolean success result, which
     * this helper discards.
     */
    public static void setCommunicationDevice(AudioManager manager, AudioDeviceInfo device) {
        manager.setCommunicationDevice(device);
    }

    public static void setDrmType(PlaybackMetrics.Builder builder, int value) {
        builder.setDrmType(value);
    }

    /**
     * Writes the fixed track-state value 1; no other track state can be set through this helper.
     */
    public static void markTrackActive(TrackChangeEvent.Builder builder) {
        builder.setTrackState(1);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int value) {
        builder.setTrackChangeReason(value);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder builder, String value) {
        builder.setContainerMimeType(value);
    }

    /**
     * Stamps a fixed version string that does not depend on any argument; it pairs with
     * applyPlayerName.
     */
    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("1.11.1");
    }

    public static void setBitrate(TrackChangeEvent.Builder builder, int value) {
        builder.setBitrate(value);
    }

    public static void setSampleMimeType(TrackChangeEvent.Builder builder, String value) {
        builder.setSampleMimeType(value);
    }
}
