package tv.dorvonor.core.call

import livekit.org.webrtc.VideoTrack

/** A MediaHandle wrapping a webrtc video track. */
internal class Video(val track: VideoTrack) : MediaHandle {
    /**
     * Read and written on different threads; volatile makes changes visible without a lock.
     */
    @Volatile
    var dead: Boolean = false
}
