/*
 * Adapter implementing two WebRTC callback interfaces over one owner object. Stats reports go to
 * the Peer stats handler with the owner as a callback, and recorded microphone samples go to a
 * WebRtcStack. Each instance can serve only one role, because each method casts the owner to a
 * different type.
 */
package tv.dorvonor.core.call;

import functions.Callback1;
import livekit.org.webrtc.RTCStatsCollectorCallback;
import livekit.org.webrtc.RTCStatsReport;
import livekit.org.webrtc.audio.JavaAudioDeviceModule;

public final class WebRtcCallbacks implements JavaAudioDeviceModule.SamplesReadyCallback, RTCStatsCollectorCallback {
    public final Object owner;

    public WebRtcCallbacks(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        WebRtcStack.Peer.onStatsReport((Callback1) owner, report);
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        WebRtcStack.onSamplesReady((WebRtcStack) owner, samples);
    }
}
