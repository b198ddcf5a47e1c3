package tv.dorvonor.core.call

import livekit.org.webrtc.AudioTrack

/** A call-side [MediaHandle] wrapping an [AudioTrack]. */
internal class Audio(
    /** The underlying audio track. */
    val track: AudioTrack,
) : MediaHandle
