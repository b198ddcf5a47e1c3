/*
 * Local capture for a call: audio and video handles, an input level, and starting, stopping and
 * muting the microphone and camera.
 */
package tv.dorvonor.core.call;

public interface CallMedia {

    public abstract MediaHandle getAudio();

    public abstract MediaHandle getVideo();

    public abstract double level();

    public abstract void setMicEnabled(boolean enabled);

    public abstract boolean startCamera();

    public abstract boolean startMic();

    public abstract void stop();

    public abstract void stopCamera();
}
