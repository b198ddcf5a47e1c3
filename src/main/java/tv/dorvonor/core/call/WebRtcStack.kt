/*
 * Builds one WebRTC peer connection factory on a Java audio device module and, outside TV mode, an
 * EGL context that the video codecs, camera capture and renderers share. A single CallMedia object
 * owns the local microphone and camera tracks and hands them out as handles, and each Peer wraps
 * one PeerConnection, re-posting its observer callbacks through `post` and dropping them once the
 * peer is closed. Renderer bindings, the peer list and the released flag are shared state guarded
 * by one lock. Renderers are detached from a video track before that track is marked dead and
 * disposed. release() tears down peers, media, factory, audio module and EGL in that order and
 * restores the audio mode recorded at construction.
 */
package tv.dorvonor.core.call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import kotlin.math.sqrt
import livekit.org.webrtc.AddIceObserver
import livekit.org.webrtc.AudioSource
import livekit.org.webrtc.Camera1Enumerator
import livekit.org.webrtc.Camera2Enumerator
import livekit.org.webrtc.CameraVideoCapturer
import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.DefaultVideoDecoderFactory
import livekit.org.webrtc.DefaultVideoEncoderFactory
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.IceCandidate
import livekit.org.webrtc.MediaConstraints
import livekit.org.webrtc.MediaStream
import livekit.org.webrtc.MediaStreamTrack
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.PeerConnectionFactory
import livekit.org.webrtc.RTCStatsReport
import livekit.org.webrtc.RtpParameters
import livekit.org.webrtc.RtpTransceiver
import livekit.org.webrtc.SdpObserver
import livekit.org.webrtc.SessionDescription
import livekit.org.webrtc.SurfaceTextureHelper
import livekit.org.webrtc.SurfaceViewRenderer
import livekit.org.webrtc.VideoSource
import livekit.org.webrtc.VideoTrack
import livekit.org.webrtc.audio.JavaAudioDeviceModule

/** Native WebRTC call stack: peer connections, camera and microphone capture, renderer binding and audio routing. */
internal class WebRtcStack(
    private val app: Context,
    private val tv: Boolean,
    private val lowRam: Boolean,
    private val post: (() -> Unit) -> Unit,
) : CallStack, AudioRoute {

  /**
   * In TV mode no EGL context exists, so the codecs get a null context, startCamera returns false,
   * and bind releases each renderer instead of attaching it.
   */
  private val egl: EglBase? = if (tv) null else EglBase.create()
  /**
   * Written from the audio module's sample callback thread and read by level(), so it is volatile;
   * it is reset to zero on mute and stop.
   */
  @Volatile private var micLevel = 0.0

  /**
   * Hardware echo cancellation and noise suppression are requested only where the device reports
   * them; every batch of recorded samples updates micLevel through rms.
   */
  private val adm: JavaAudioDeviceModule =
      JavaAudioDeviceModule.builder(app)
          .setUseHardwareAcousticEchoCanceler(JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported())
          .setUseHardwareNoiseSuppressor(JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported())
          .setAudioAttributes(
              AudioAttributes.Builder()
                  .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                  .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                  .build())
          .setSamplesReadyCallback { samples -> micLevel = rms(samples.data) }
          .createAudioDeviceModule()

  private val factory: PeerConnectionFactory =
      PeerConnectionFactory.builder()
          .setAudioDeviceModule(adm)
          .setVideoEncoderFactory(DefaultVideoEncoderFactory(egl?.eglBaseContext, true, true))
          .setVideoDecoderFactory(DefaultVideoDecoderFactory(egl?.eglBaseContext))
          .createPeerConnectionFactory()

  private val audioManager = app.getSystemService(AudioManager::class.java)
  /**
   * Must stay above the init block: initializers and init blocks run in source order, so placing
   * it below would record the communication mode instead of the mode to restore.
   */
  private val previousMode = audioManager?.mode ?: AudioManager.MODE_NORMAL

  init {
    if (!tv) audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
  }

  /**
   * Guards bindings, peers and released, which are touched from binding, peer creation, peer close
   * and release.
   */
  private val lock = Any()
  /**
   * Each renderer maps to the one video handle feeding it, so a track being torn down can find
   * every renderer showing it.
   */
  private val bindings = HashMap<SurfaceViewRenderer, Video>()
  private val peers = mutableListOf<Peer>()
  private var released = false

  /**
   * Loops over a copy so entries can be removed during iteration; callers run this before setting
   * dead, so removeSink still reaches a live track.
   */
  private fun unbindTrack(handle: Video) {
    synchronized(lock) {
      for ((r, h) in bindings.entries.toList()) {
        if (h === handle) {
          if (!handle.dead) h.track.removeSink(r)
          bindings.remove(r)
        }
      }
    }
  }

  /**
   * Sinks that are not SurfaceViewRenderer are ignored; the renderer's previous track is always
   * detached first, so a renderer never feeds from two tracks.
   */
  override fun bind(sink: Any, handle: MediaHandle?) {
    val r = sink as? SurfaceViewRenderer ?: return
    synchronized(lock) {
      bindings.remove(r)?.let { if (!it.dead) it.track.removeSink(r) }
      val h = handle as? Video
      // A null or dead handle, a released stack or TV mode releases the renderer and clears its
      // owner tag, so a later bind re-initializes it.
      if (h == null || h.dead || released || egl == null) {
        r.release()
        r.tag = null
        return
      }
      // The tag records which stack initialized the renderer: one owned here is reused without
      // init, one owned by another stack is released and re-initialized, and an untagged one goes
      // straight to init.
      if (r.tag !== this@WebRtcStack) {
        if (r.tag != null) r.release()
        r.init(egl.eglBaseContext, null)
        r.tag = this@WebRtcStack
      }
      h.track.addSink(r)
      bindings[r] = h
    }
  }

  /**
   * Holds the single local capture pipeline; each field is nulled after disposal so stop and
   * stopCamera can be called repeatedly.
   */
  private val media: CallMedia =
      object : CallMedia {
        private var source: AudioSource? = null
        private var audioTrack: Audio? = null
        private var videoSource: VideoSource? = null
        private var helper: SurfaceTextureHelper? = null
        private var capturer: CameraVideoCapturer? = null
        private var videoTrack: Video? = null

        override fun getAudio(): MediaHandle? =
          audioTrack

        override fun getVideo(): MediaHandle? =
          videoTrack

        override fun level(): Double = micLevel

        // Returns false if creating the source or track throws.
        override fun startMic(): Boolean {
          return try {
            val constraints = MediaConstraints().apply {
              // All four legacy constraints are set as mandatory "true", asking for echo
              // cancellation, noise suppression, gain control and high-pass filtering.
              listOf("googEchoCancellation", "googNoiseSuppression", "googAutoGainControl", "googHighpassFilter")
                  .forEach { mandatory.add(MediaConstraints.KeyValuePair(it, "true")) }
            }
            val source = factory.createAudioSource(constraints)
            this.source = source
            audioTrack = Audio(factory.createAudioTrack("dorvonor-mic", source))
            true
          } catch (_: Exception) {
            false
          }
        }

        override fun setMicEnabled(on: Boolean) {
          (audioTrack?.track)?.setEnabled(on)
          // Zeroing here makes level() read zero right after muting instead of the last loudness
          // measured.
          if (!on) micLevel = 0.0
        }

        override fun startCamera(): Boolean {
          // An existing camera track returns true with no work; TV mode or a missing EGL context
          // returns false.
          if (tv || egl == null || videoTrack != null) return videoTrack != null
          return try {
            val enumerator =
                if (Camera2Enumerator.isSupported(app)) Camera2Enumerator(app) else Camera1Enumerator(true)
            // Only a front-facing camera is used; without one this returns false before anything
            // is allocated.
            val name = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) } ?: return false
            val c = enumerator.createCapturer(name, null) ?: return false
            capturer = c
            val helper = SurfaceTextureHelper.create("dorvonor-camera", egl.eglBaseContext)
            this.helper = helper
            val source = factory.createVideoSource(false)
            videoSource = source
            // The capturer needs the texture helper and the source's capturer observer before
            // startCapture can deliver frames.
            c.initialize(helper, app, source.capturerObserver)
            // Capture size and frame rate come from CallConfig defaults, with the reduced profile
            // on low-RAM devices.
            val size = if (lowRam) CallConfig().lowCamera else CallConfig().camera
            c.startCapture(size.width, size.height, size.frameRate)
            videoTrack = Video(factory.createVideoTrack("dorvonor-camera", source))
            true
          } catch (_: Exception) {
            // Disposes whatever was built before the exception, since each step stores its object
            // as soon as it exists.
            stopCamera()
            false
          }
        }

        override fun stopCamera() {
          // Renderers are detached before the track is marked dead and disposed, so unbindTrack
          // can still remove its sinks.
          videoTrack?.let { unbindTrack(it); it.dead = true; it.track.dispose() }
          videoTrack = null
          // stopCapture can throw InterruptedException while waiting on the camera thread; in that
          // case the capturer is still disposed.
          capturer?.let { try { it.stopCapture() } catch (_: InterruptedException) {}; it.dispose() }
          capturer = null
          videoSource?.dispose()
          videoSource = null
          helper?.dispose()
          helper = null
        }

        // Stops the camera before the microphone and zeroes the level so level() reads silence
        // afterwards.
        override fun stop() {
          stopCamera()
          audioTrack?.track?.dispose()
          audioTrack = null
          source?.dispose()
          source = null
          micLevel = 0.0
        }
      }

  override fun getMedia(): CallMedia = media

  /**
   * Registering each peer lets release() close any peer still open.
   */
  override fun peer(cfg: CallConfig, events: RtcEvents): RtcPeer = Peer(cfg, events).also { synchronized(lock) { peers.add(it) } }

  override fun release() {
    synchronized(lock) {
      // Set first so a bind racing with release releases its renderer instead of attaching it.
      released = true
      for ((r, h) in bindings) {
        if (!h.dead) h.track.removeSink(r)
        r.release()
        r.tag = null
      }
      bindings.clear()
    }
    // Iterates a copy because each close() removes its peer from the list.
    synchronized(lock) { peers.toList() }.forEach { it.close() }
    media.stop()
    // Peers and tracks are disposed before the factory that created them, and the factory before
    // the audio module and EGL context it was built on.
    factory.dispose()
    adm.release()
    egl?.release()
    // Undoes both the routing choice and the communication mode set in init.
    if (!tv) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) audioManager?.clearCommunicationDevice()
      else @Suppress("DEPRECATION") audioManager?.setSpeakerphoneOn(false)
      audioManager?.mode = previousMode
    }
  }

  /** Routes call audio to the speaker, or else to a headset, falling back to the earpiece. */
  override fun route(speaker: Boolean) {
    val manager = audioManager
    if (manager == null || tv) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // Example with speaker false: if a Bluetooth SCO device and the earpiece are both listed,
      // the SCO device wins; with no headset the earpiece is chosen; with neither, the device is
      // cleared. With speaker true and no built-in speaker listed, the device is cleared too.
      val device = manager.availableCommunicationDevices.firstOrNull {
        if (speaker) it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
        else it.type in HEADSETS
      } ?: if (!speaker) manager.availableCommunicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE } else null
      if (device != null) manager.setCommunicationDevice(device)
      else manager.clearCommunicationDevice()
    } else {
      // Before API 31 only the speakerphone flag is set, and headset choice is left to the system.
      @Suppress("DEPRECATION") manager.isSpeakerphoneOn = speaker
    }
  }

  /**
   * After close, every method returns early, yields null or CLOSED, or reports "closed" to its
   * callback, and callbacks queued through post check closed before reaching events.
   */
  inner class Peer(cfg: CallConfig, val events: RtcEvents) : RtcPeer {
    private val pc: PeerConnection
    var closed = false
    /**
     * Latest remote video handle from onTrack; close marks it dead after detaching its renderers.
     */
    var remoteVideo: Video? = null

    init {
      // Throws IllegalStateException with "no peer connection" when the factory returns null.
      pc = checkNotNull(
          factory.createPeerConnection(
              PeerConnection.RTCConfiguration(cfg.iceServers.map { PeerConnection.IceServer.builder(it).createIceServer() })
                  .apply {
                    // Unified Plan on one bundled transport with RTCP multiplexing required;
                    // gathering once lets gathering reach COMPLETE, which is reported as a null
                    // candidate.
                    sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                    bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
                    rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
                    iceTransportsType = PeerConnection.IceTransportsType.ALL
                    continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
                  },
              object : PeerConnection.Observer {
                override fun onSignalingChange(s: PeerConnection.SignalingState) {}

                override fun onIceConnectionChange(s: PeerConnection.IceConnectionState) {}

                override fun onIceConnectionReceivingChange(b: Boolean) {}

                override fun onIceGatheringChange(s: PeerConnection.IceGatheringState) {
                  // a null candidate signals the end of gathering
                  if (s == PeerConnection.IceGatheringState.COMPLETE) post { if (!closed) events.iceCandidate(null) }
                }

                override fun onIceCandidate(c: IceCandidate) {
                  // Each candidate is forwarded as a plain Ice value carrying its SDP line, mid
                  // and m-line index.
                  post { if (!closed) events.iceCandidate(Ice(c.sdp, c.sdpMid, c.sdpMLineIndex)) }
                }

                override fun onIceCandidatesRemoved(c: Array<out IceCandidate>) {}

                override fun onAddStream(stream: MediaStream) {}

                override fun onRemoveStream(stream: MediaStream) {}

                override fun onDataChannel(dc: DataChannel) {}

                override fun onRenegotiationNeeded() {
                  post { if (!closed) events.negotiationNeeded() }
                }

                override fun onConnectionChange(s: PeerConnection.PeerConnectionState) {
                  post { if (!closed) events.connectionState(state(s)) }
                }

                override fun onTrack(transceiver: RtpTransceiver) {
                  // Audio playback needs no wiring, the AudioDeviceModule
                  // plays every received audio track.
                  val track = transceiver.receiver.track() ?: return
                  // Only video tracks get a handle; for audio, events receive just the kind with a
                  // null handle.
                  val handle = (track as? VideoTrack)?.let { Video(it) }
                  post {
                    // A track whose posted callback runs after close is dropped.
                    if (closed) return@post
                    if (handle != null) remoteVideo = handle
                    events.remoteTrack(track.kind(), handle)
                  }
                }
              },
          ),
      ) { "no peer connection" }
    }

    override fun getHasTransceivers(): Boolean =
      !closed && pc.transceivers.any {
        it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO && !it.isStopped
      }

    /**
     * Adds one send-and-receive audio transceiver and one video transceiver, inactive when
     * noVideo; tx() later picks the first of each kind that is not stopped.
     */
    override fun addTransceivers(noVideo: Boolean) {
      if (closed) return
      pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV))
      pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, RtpTransceiver.RtpTransceiverInit(videoDirection(noVideo)))
    }

    /**
     * The SDP type is passed as its canonical lowercase name, such as "offer" or "answer".
     */
    override fun getLocalDescription(): Sdp? =
      if (closed) null else pc.localDescription?.let { Sdp(it.type.canonicalForm(), it.description) }

    override fun getHasRemoteDescription(): Boolean =
      !closed && pc.remoteDescription != null

    override fun getSignaling(): Signaling {
        if (closed) return Signaling.CLOSED
        return when (pc.signalingState()) {
          PeerConnection.SignalingState.STABLE -> Signaling.STABLE
          PeerConnection.SignalingState.HAVE_LOCAL_OFFER -> Signaling.HAVE_LOCAL_OFFER
          PeerConnection.SignalingState.HAVE_REMOTE_OFFER -> Signaling.HAVE_REMOTE_OFFER
          PeerConnection.SignalingState.CLOSED -> Signaling.CLOSED
          else -> Signaling.OTHER
        }
      }

    /**
     * With no description given, WebRTC creates the offer or answer the current signaling state
     * calls for; done runs through post with null on success or an error text.
     */
    override fun setLocalDescription(done: (String?) -> Unit) {
      if (closed) return done("closed")
      pc.setLocalDescription(observer(done))
    }

    override fun setRemoteDescription(d: Sdp, done: (String?) -> Unit) {
      if (closed) return done("closed")
      pc.setRemoteDescription(observer(done), SessionDescription(SessionDescription.Type.fromCanonicalForm(d.type), d.sdp))
    }

    /**
     * Reuses the transceivers a remote offer created instead of adding new ones, only setting
     * their directions.
     */
    override fun adoptTransceivers(noVideo: Boolean) {
      if (closed) return
      tx(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)?.direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV
      tx(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)?.direction = videoDirection(noVideo)
    }

    override fun addIceCandidate(ice: Ice?) {
      if (closed || ice == null) return
      // A missing mid becomes an empty string and a missing index becomes zero; add failures are
      // ignored.
      pc.addIceCandidate(IceCandidate(ice.sdpMid.orEmpty(), ice.sdpMLineIndex ?: 0, ice.candidate), object : AddIceObserver {
        override fun onAddSuccess() {}

        override fun onAddFailure(error: String?) {}
      })
    }

    override fun restartIce() {
      if (!closed) pc.restartIce()
    }

    override fun setTracks(audio: MediaHandle?, video: MediaHandle?) {
      if (closed) return
      // Passing false for ownership means the sender does not dispose the track, which stays owned
      // by CallMedia; a dead video handle sends a null track.
      tx(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)?.sender?.setTrack((audio as? Audio)?.track, false)
      tx(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)?.sender?.setTrack((video as? Video)?.takeIf { !it.dead }?.track, false)
    }

    /**
     * Audio caps apply to every encoding; video is capped only while its sender has a track, and
     * MAINTAIN_FRAMERATE gives up resolution before frame rate.
     */
    override fun cap(audioBitrate: Int, videoBitrate: Int, frameRate: Int) {
      if (closed) return
      tx(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)?.sender?.let { sender ->
        sender.parameters.apply {
          encodings.forEach { it.maxBitrateBps = audioBitrate }
          sender.setParameters(this)
        }
      }
      tx(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)?.sender?.takeIf { it.track() != null }?.let { sender ->
        sender.parameters.apply {
          encodings.forEach {
            it.maxBitrateBps = videoBitrate
            it.maxFramerate = frameRate
          }
          degradationPreference = RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE
          sender.setParameters(this)
        }
      }
    }

    /**
     * Yields null when closed, when no audio receiver exists, when no inbound-rtp entry exists, or
     * when audioLevel is absent or not a Double.
     */
    override fun remoteAudioLevel(done: (Double?) -> Unit) {
      if (closed) return done(null)
      val receiver = tx(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)?.receiver ?: return done(null)
      pc.getStats(receiver) { report: RTCStatsReport ->
        val stats = report.statsMap.values.firstOrNull { it.type == "inbound-rtp" }
        val level = stats?.members?.get("audioLevel") as? Double
        // Stats arrive asynchronously, so closed is checked again after the hop through post.
        post { done(if (closed) null else level) }
      }
    }

    /**
     * closed is set first so queued callbacks are dropped, and remote renderers are detached
     * before the connection is disposed.
     */
    override fun close() {
      if (closed) return
      closed = true
      remoteVideo?.let { unbindTrack(it); it.dead = true }
      synchronized(lock) { peers.remove(this) }
      pc.dispose()
    }

    // first transceiver of the given kind that is not stopped
    private fun tx(type: MediaStreamTrack.MediaType) = pc.transceivers.firstOrNull { it.mediaType == type && !it.isStopped }

    private fun videoDirection(noVideo: Boolean) =
        if (noVideo) RtpTransceiver.RtpTransceiverDirection.INACTIVE
        else RtpTransceiver.RtpTransceiverDirection.SEND_RECV

    /**
     * Adapts SdpObserver to one done callback: null on success, the error text on failure, or a
     * default text when WebRTC supplies none.
     */
    private fun observer(done: (String?) -> Unit) =
        object : SdpObserver {
          override fun onCreateSuccess(d: SessionDescription) {}

          override fun onSetSuccess() = post { done(null) }

          override fun onCreateFailure(error: String?) = post { done(error ?: "create failed") }

          override fun onSetFailure(error: String?) = post { done(error ?: "set failed") }
        }
  }

  companion object {
    // output devices preferred over the earpiece when the speaker is off
    private val HEADSETS = setOf(
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_USB_HEADSET,
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_BLE_HEADSET,
    )

    // root-mean-square of 16-bit little-endian pcm, normalized to 0..1
    private fun rms(pcm: ByteArray): Double {
      var sum = 0.0
      var samples = 0
      var i = 0
      while (i + 1 < pcm.size) {
        // The low byte is masked to stop sign extension, and toShort restores the sign: bytes
        // 0x00, 0x80 give -32768, so -1.0; bytes 0xFF, 0x7F give 32767/32768, about 0.99997. A
        // trailing odd byte is skipped.
        val s = (((pcm[i + 1].toInt() shl 8) or (pcm[i].toInt() and 0xFF)).toShort()) / 32768.0
        sum += s * s
        samples++
        i += 2
      }
      // Empty input yields 0.0 instead of dividing by zero.
      return if (samples == 0) 0.0 else sqrt(sum / samples)
    }

    /**
     * Maps each PeerConnectionState to the PcState of the same name.
     */
    fun state(s: PeerConnection.PeerConnectionState): PcState =
        when (s) {
          PeerConnection.PeerConnectionState.NEW -> PcState.NEW
          PeerConnection.PeerConnectionState.CONNECTING -> PcState.CONNECTING
          PeerConnection.PeerConnectionState.CONNECTED -> PcState.CONNECTED
          PeerConnection.PeerConnectionState.DISCONNECTED -> PcState.DISCONNECTED
          PeerConnection.PeerConnectionState.FAILED -> PcState.FAILED
          PeerConnection.PeerConnectionState.CLOSED -> PcState.CLOSED
        }
  }
}
