/*
 * Tests PeerSession against fake RtcPeer objects, so offer handling and the connect timeout are
 * checked without a real connection. QuietPeer reports a remote description, transceivers and
 * stable signaling, and ignores every call; each case subclasses it and overrides only what it
 * watches. The session gets its clock, a sink for outgoing JSON frames, a failure callback and a
 * peer factory as lambdas, so a case sets the time and sees every frame and failure reason. The
 * factory also receives the RtcEvents the session listens on, which lets a case push connection
 * states by hand.
 */
package tv.dorvonor.core.call

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A connected peer that answers nothing; a case overrides what it watches. */
private open class QuietPeer : RtcPeer {
    override fun addIceCandidate(candidate: Ice?) {}
    override fun addTransceivers(flag: Boolean) {}
    override fun adoptTransceivers(flag: Boolean) {}
    override fun cap(first: Int, second: Int, third: Int) {}
    override fun close() {}
    override fun getHasRemoteDescription() = true
    override fun getHasTransceivers() = true
    override fun getLocalDescription(): Sdp? = null
    override fun getSignaling() = Signaling.STABLE
    override fun remoteAudioLevel(callback: (Double?) -> Unit) {}
    override fun restartIce() {}
    override fun setTracks(audio: MediaHandle?, video: MediaHandle?) {}
    override fun setRemoteDescription(sdp: Sdp, callback: (String?) -> Unit) {}
    override fun setLocalDescription(callback: (String?) -> Unit) {}
}

@RunWith(RobolectricTestRunner::class)
class PeerSessionTest {
    /**
     * Holding the first apply open while the same offer arrives again checks that the session
     * neither applies it twice nor answers twice.
     */
    @Test fun anOfferResentWhileTheFirstIsStillApplyingIsAppliedAndAnsweredOnce() {
        val pending = mutableListOf<(String?) -> Unit>()
        var applied = 0
        var signaling = Signaling.STABLE
        var local: Sdp? = null
        val peer = object : QuietPeer() {
            override fun getHasRemoteDescription() = applied > 0
            override fun getHasTransceivers() = applied > 0
            override fun getLocalDescription() = local
            override fun getSignaling() = signaling
            // Counts applies and keeps the completion callback instead of calling it, so the first
            // offer stays mid-apply.
            override fun setRemoteDescription(sdp: Sdp, callback: (String?) -> Unit) {
                applied++
                signaling = Signaling.HAVE_REMOTE_OFFER
                pending += callback
            }
            override fun setLocalDescription(callback: (String?) -> Unit) {
                // Implicit: an answer while an offer is pending, else a new offer.
                local = Sdp(if (signaling == Signaling.HAVE_REMOTE_OFFER) "answer" else "offer", "v=0 local")
                signaling = if (local!!.type == "answer") Signaling.STABLE else Signaling.HAVE_LOCAL_OFFER
                callback(null)
            }
        }
        val sent = mutableListOf<JSONObject>()
        // "p-b" > "p-a": this side is the polite one and waits for the offer.
        val session = PeerSession("m-a", "p-b", "p-a", CallConfig(), false, { 0L }, { sent += it }, {}, {}, { peer })
        session.handle(CallWire.description("offer", "v=0 remote"))
        session.handle(CallWire.description("offer", "v=0 remote"))
        // The held callbacks complete only after both offers were handled; toList copies the list
        // before any callback runs.
        pending.toList().forEach { it(null) }

        assertEquals(1, applied)
        // Each outgoing frame names its kind under the key "k", and a single answer must be the
        // only frame sent.
        assertEquals(listOf("answer"), sent.map { it.getString("k") })
        assertEquals(Signaling.STABLE, signaling)
    }

    @Test fun aSessionThatConnectsAgainLongAfterItsStartGetsTheWholeConnectTimeout() {
        var t = 0L
        var events: RtcEvents? = null
        val broken = mutableListOf<String>()
        // The factory captures the session's RtcEvents, so the test can report connection states
        // itself.
        val session = PeerSession("m-a", "p-b", "p-a", CallConfig(), false, { t }, {}, {}, { broken += it }, { events = it; QuietPeer() })
        events!!.connectionState(PcState.CONNECTED)
        t = 60_000
        // The peer drops back to CONNECTING 60 s after creation, long after a timeout counted from
        // the start would have run out.
        events!!.connectionState(PcState.CONNECTING)
        t += 1_000
        // One second into the new attempt nothing is reported, so the timeout is measured from the
        // latest CONNECTING.
        session.maintain()
        assertEquals(emptyList<String>(), broken)
        // Only once a full connectTimeoutMs has passed since that CONNECTING does maintain report
        // "never connected".
        t += CallConfig().connectTimeoutMs
        session.maintain()
        assertEquals(listOf("never connected"), broken)
    }
}
